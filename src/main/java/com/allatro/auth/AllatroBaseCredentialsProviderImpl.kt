/*
 * Supplies the API token from persisted tokens, refreshing it through the auth API when it has
 * expired or a refresh was forced, and exchanges auth codes for new tokens. getApiTokenObservable
 * reads the persister and either returns the cached token or calls startTokenUpdating. That method
 * is synchronized, so only one refresh request is started at a time. Callers that arrive while a
 * refresh is running wait on a BehaviorSubject, then reread the token the refresh saved. Missing
 * tokens or a failed refresh invoke authNeededAction.
 */
package com.allatro.auth

import com.allatro.android.logger.Logger
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.atomic.AtomicBoolean
import org.threeten.bp.Instant

class AllatroBaseCredentialsProviderImpl(
  private val authNeededAction: () -> Unit,
  private val config: AllatroAuthConfiguration,
  private val tokenPersister: TokenPersister,
  private val apiClient: AuthApiClient,
  private val logger: Logger
) : AllatroBaseCredentialsProvider {

  /**
   * Set while a refresh call is pending and cleared in its success or error callback.
   */
  private val internalTokenCreationInProgressFlag = AtomicBoolean(false)

  private var tokenCreationInProgressFlag: Boolean
    get() = internalTokenCreationInProgressFlag.get()
    set(value) {
      internalTokenCreationInProgressFlag.set(value)
    }

  /**
   * Set by forceTokenUpdate and cleared when the forced refresh finishes either way, so only the
   * next token request is forced.
   */
  private val internalForceTokenUpdateFlag = AtomicBoolean(false)

  private var forceTokenUpdateFlag: Boolean
    get() = internalForceTokenUpdateFlag.get()
    set(value) {
      internalForceTokenUpdateFlag.set(value)
    }

  /**
   * A new subject is assigned for each refresh that starts. It is only read in the waiting branch,
   * which runs only after a refresh has assigned it.
   */
  private lateinit var tokenFetchIsInProgressSubject: BehaviorSubject<Boolean>

  /**
   * Blocks the calling thread, possibly across a refresh network call, and rethrows any error from
   * the chain.
   */
  override val apiToken: String
    get() = getApiTokenObservable().blockingGet()

  override fun getAuthConfig(): AllatroAuthConfiguration = config

  override fun forceTokenUpdate() {
    forceTokenUpdateFlag = true
    logger.debug("Force token update flag is set")
  }

  override fun performAuth(authCode: String): Completable {
    val now: Instant = Instant.now()
    return apiClient.exchangeAuthCodeToToken(authCode, now)
      .doOnSuccess {
        logger.debug("Save new auth tokens")
        tokenPersister.saveTokens(it)
      }
      .ignoreElement()
  }

  override fun hasPersistedToken(): Single<Boolean> {
    // Stored tokens map to true, and an empty Maybe becomes false.
    return tokenPersister.getTokens().map { true }.toSingle(false)
  }

  override fun wipe() {
    tokenPersister.removeTokens()
  }

  /**
   * now is compared with the token expiration; for example, a token expiring at 10:00 read at
   * 10:01 is refreshed.
   */
  fun getApiTokenObservable(now: Instant = Instant.now()): Single<String> {
    return tokenPersister.getTokens()
      .switchIfEmpty(Single.error(IllegalStateException("No persisted tokens")))
      .doOnError { authNeededAction() }
      .flatMap { tokens ->
        val token = tokens.authToken
        val flag = forceTokenUpdateFlag
        when {
          // here we send a new refresh token request if user forces the update
          flag -> {
            logger.debug("Force token update flag is set so we try to refresh a token")
            startTokenUpdating(now, tokens.refreshToken)
              .doOnSuccess { forceTokenUpdateFlag = false }
              .doOnError { forceTokenUpdateFlag = false }
          }
          now.isAfter(token.expiration) -> {
            logger.debug("Current token is expired - try to refresh the token")
            startTokenUpdating(now, tokens.refreshToken)
          }
          else -> {
            Single.just(token.token)
          }
        }
      }
  }

  @Synchronized
  private fun startTokenUpdating(
    now: Instant,
    refreshToken: String
  ): Single<String> {
    // The check and the set happen under this method's lock, so a second concurrent caller takes
    // the waiting branch instead of starting another call.
    return if (!tokenCreationInProgressFlag) {
      logger.debug("Start refresh token API call")
      val subject = BehaviorSubject.create<Boolean>()
      tokenFetchIsInProgressSubject = subject
      // BehaviorSubject replays its latest value, so a caller that subscribes late still sees the
      // final false or the error.
      subject.onNext(true)
      tokenCreationInProgressFlag = true
      makeRefreshTokenApiCall(now, refreshToken)
        .doOnSuccess {
          logger.debug("Token was refreshed successfully")
          tokenCreationInProgressFlag = false
          tokenFetchIsInProgressSubject.onNext(false)
        }
        .doOnError { error ->
          logger.error("Token refresh was unsuccessful", error)
          tokenCreationInProgressFlag = false
          tokenFetchIsInProgressSubject.onError(error)
        }
    } else {
      logger.debug("Token update is already in progress - waiting for result")
      // Waits for the first false, which means success, then reads the tokens saved by
      // makeRefreshTokenApiCall; an error on the subject fails this Single too.
      tokenFetchIsInProgressSubject.filter { it.not() }
        .take(1)
        .singleOrError()
        .flatMap {
          tokenPersister.getTokens()
            .switchIfEmpty(Single.error(IllegalStateException("No persisted tokens")))
            .map { it.authToken.token }
        }
    }
  }

  private fun makeRefreshTokenApiCall(
    now: Instant,
    refreshToken: String
  ): Single<String> {
    logger.debug("Send refresh token request")
    // Tokens are saved before mapping, so waiting callers reread the new ones. After logging, any
    // error becomes a generic RuntimeException and triggers authNeededAction.
    return apiClient.refreshToken(refreshToken, now)
      .doOnSuccess { tokenPersister.saveTokens(it) }
      .map { it.authToken.token }
      .doOnError { error ->
        logger.error("Error during token refreshing", error)
      }
      .onErrorResumeNext(
        Function<Throwable, Single<String>> { Single.error(RuntimeException("Token refresh error")) }
      )
      .doOnError { authNeededAction() }
  }
}
