/*
 * Pairs the expiring auth token with the refresh token used to renew it.
 */
package com.allatro.auth

data class AllatroTokens(
  val authToken: AllatroAuthTokenWithExpiration,
  val refreshToken: String
)
