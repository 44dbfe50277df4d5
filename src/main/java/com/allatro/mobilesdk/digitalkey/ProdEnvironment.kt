package com.allatro.mobilesdk.digitalkey

/** The production servers. Their addresses are not known here: these are placeholders. */
object ProdEnvironment : ApiEnvironment("https://api.example.invalid/", "https://account.example.invalid/")

/** Servers at the given addresses, e.g. the replacement backend on this machine. */
class CustomEnvironment(baseApi: String, accountApi: String = baseApi) : ApiEnvironment(baseApi, accountApi)
