/*
 * Stores the three token values as strings in the default shared preferences, writing the
 * expiration with Instant.toString and reading it back with Instant.parse. getTokens rebuilds
 * AllatroTokens from those keys, and removeTokens deletes them.
 */
package com.allatro.auth

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import io.reactivex.Maybe
import org.threeten.bp.Instant

class TokenPersisterImpl(
  context: Context
) : TokenPersister {

  private val sharedPreferences: SharedPreferences

  init {
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
  }

  companion object {
    private const val PREF_AUTH_TOKEN = "auth_token"
    private const val PREF_AUTH_TOKEN_EXPIRATION = "auth_token_expiration"
    private const val PREF_REFRESH_TOKEN = "refresh_token"
  }

  /**
   * Only the auth token key decides presence. The preferences are read when getTokens is called,
   * not when the Maybe is subscribed. Absent companion keys fall back to the empty string.
   */
  override fun getTokens(): Maybe<AllatroTokens> = if (sharedPreferences.contains(PREF_AUTH_TOKEN)) {
    val token = sharedPreferences.getString(PREF_AUTH_TOKEN, "")!!
    val expirationString = sharedPreferences.getString(PREF_AUTH_TOKEN_EXPIRATION, "")!!
    val authToken = AllatroAuthTokenWithExpiration(token = token, expiration = Instant.parse(expirationString))
    val refreshToken = sharedPreferences.getString(PREF_REFRESH_TOKEN, "")!!
    Maybe.just(AllatroTokens(authToken = authToken, refreshToken = refreshToken))
  } else {
    Maybe.empty()
  }

  /**
   * All three values go through one editor. apply updates the in-memory preferences at once and
   * writes them to disk in the background.
   */
  override fun saveTokens(tokens: AllatroTokens) =
    sharedPreferences
      .edit()
      .putString(PREF_AUTH_TOKEN, tokens.authToken.token)
      .putString(PREF_AUTH_TOKEN_EXPIRATION, tokens.authToken.expiration.toString())
      .putString(PREF_REFRESH_TOKEN, tokens.refreshToken)
      .apply()

  /**
   * Removing the auth token key makes getTokens return empty afterwards.
   */
  override fun removeTokens() =
    sharedPreferences
      .edit()
      .remove(PREF_AUTH_TOKEN)
      .remove(PREF_AUTH_TOKEN_EXPIRATION)
      .remove(PREF_REFRESH_TOKEN)
      .apply()
}
