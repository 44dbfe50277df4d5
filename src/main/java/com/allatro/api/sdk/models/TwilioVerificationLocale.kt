/*
 * Enumerates the locale codes accepted for a verification message, and each constant carries its
 * wire string in value. Gson reads and writes that same string through @SerializedName. The
 * companion's encode and decode convert between constants and strings by hand, and encode relies
 * on toString returning value.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Allows customization of the message based on user's locale.
 *
 * Values: en,af,ar,ca,zh,zhMinusCN,zhMinusHK,hr,cs,da,nl,enMinusGB,fi,fr,de,el,he,hi,hu,id,it,ja,ko,ms,nb,pl,ptMinusBR,pt,ro,ru,es,sv,tl,th,tr,vi
 */
enum class TwilioVerificationLocale(val value: kotlin.String) {
        @SerializedName(value = "en") en("en"),
        @SerializedName(value = "af") af("af"),
        @SerializedName(value = "ar") ar("ar"),
        @SerializedName(value = "ca") ca("ca"),
        @SerializedName(value = "zh") zh("zh"),
        /**
         * A hyphen in a code becomes Minus in the constant name, so "zh-CN" maps to zhMinusCN.
         */
        @SerializedName(value = "zh-CN") zhMinusCN("zh-CN"),
        @SerializedName(value = "zh-HK") zhMinusHK("zh-HK"),
        @SerializedName(value = "hr") hr("hr"),
        @SerializedName(value = "cs") cs("cs"),
        @SerializedName(value = "da") da("da"),
        @SerializedName(value = "nl") nl("nl"),
        @SerializedName(value = "en-GB") enMinusGB("en-GB"),
        @SerializedName(value = "fi") fi("fi"),
        @SerializedName(value = "fr") fr("fr"),
        @SerializedName(value = "de") de("de"),
        @SerializedName(value = "el") el("el"),
        @SerializedName(value = "he") he("he"),
        @SerializedName(value = "hi") hi("hi"),
        @SerializedName(value = "hu") hu("hu"),
        @SerializedName(value = "id") id("id"),
        @SerializedName(value = "it") it("it"),
        @SerializedName(value = "ja") ja("ja"),
        @SerializedName(value = "ko") ko("ko"),
        @SerializedName(value = "ms") ms("ms"),
        @SerializedName(value = "nb") nb("nb"),
        @SerializedName(value = "pl") pl("pl"),
        @SerializedName(value = "pt-BR") ptMinusBR("pt-BR"),
        @SerializedName(value = "pt") pt("pt"),
        @SerializedName(value = "ro") ro("ro"),
        @SerializedName(value = "ru") ru("ru"),
        @SerializedName(value = "es") es("es"),
        @SerializedName(value = "sv") sv("sv"),
        @SerializedName(value = "tl") tl("tl"),
        @SerializedName(value = "th") th("th"),
        @SerializedName(value = "tr") tr("tr"),
        @SerializedName(value = "vi") vi("vi");

    /**
     * Returns the json value
     */
    override fun toString(): String {
        // Returning value instead of the constant name is what makes "$data" in encode yield
        // "pt-BR" for ptMinusBR.
        return value
    }

    companion object {
        /**
         * Converts the TwilioVerificationLocale to the json value
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is TwilioVerificationLocale) "$data" else null

        /**
         * Creates the TwilioVerificationLocale enum type from the Any? type
         */
        fun decode(data: kotlin.Any?): TwilioVerificationLocale? {
            // Kotlin's Any?.toString() gives "null" for null input, which matches no code, so
            // decode(null) returns null. Lowercasing both sides makes the match case-insensitive,
            // so "ZH-cn" gives zhMinusCN.
            var lowerCaseData = data.toString().lowercase()
            var result: TwilioVerificationLocale? = null

            values().forEach {
                val lowerCaseValue = it.value.lowercase()
                if (data == it) {
                    result = it
                    // return@forEach only ends this lambda call and acts like continue, so the
                    // loop still visits every constant; no two values share a lowercase form, so
                    // at most one constant can match.
                    return@forEach
                } else if (lowerCaseData == lowerCaseValue) {
                    result = it
                    return@forEach
                }
            }
            // Strings that match no code, and values of other types, give null instead of
            // throwing.
            return result
        }
    }
}
