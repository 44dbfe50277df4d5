/*
 * Maps the server's reservation, app install, key, check-in and identity verification calls onto
 * Rx types the SDK consumes, turning raw API models into the SDK's own models. Every public method
 * runs its blocking kcsbaseApi call inside prepareApiRequest, which wraps it with
 * safeSingleFromRunnable and then handleOutdatedToken using the credentials provider, so every
 * call shares the same wrapping. Reservation listing gathers the included locations, location
 * types and affiliates into id-keyed maps and joins them per reservation through
 * createReservationWithDetails. Key setup needs an app install first: createAppInstall yields the
 * install id that createKey, getActiveKeyIds and deleteAppInstall take, and createKey yields the
 * key id that activateKey needs.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.google.gson.Gson
import com.allatro.android.logger.Logger
import com.allatro.api.sdk.client.KcsbaseApi
import com.allatro.api.sdk.models.AcuantVerificationResponse
import com.allatro.api.sdk.models.AffiliateData
import com.allatro.api.sdk.models.AppInstall
import com.allatro.api.sdk.models.AppInstallPlatform
import com.allatro.api.sdk.models.AppInstallRequestData
import com.allatro.api.sdk.models.AppInstallUpdate
import com.allatro.api.sdk.models.AppInstallUpdateData
import com.allatro.api.sdk.models.AppInstallUpdateRequest
import com.allatro.api.sdk.models.AsyncCheckOutMeta
import com.allatro.api.sdk.models.AsyncCheckoutRequest
import com.allatro.api.sdk.models.CheckInAttachment
import com.allatro.api.sdk.models.CreateAppInstallRequest
import com.allatro.api.sdk.models.CreateKeyData
import com.allatro.api.sdk.models.CreateNewKeyRequest
import com.allatro.api.sdk.models.Entity
import com.allatro.api.sdk.models.IdVerificationDataResponse
import com.allatro.api.sdk.models.IdVerificationProvider
import com.allatro.api.sdk.models.KeyCreate
import com.allatro.api.sdk.models.KeyStatus
import com.allatro.api.sdk.models.LocationData
import com.allatro.api.sdk.models.LocationTypeData
import com.allatro.api.sdk.models.LockType
import com.allatro.api.sdk.models.PhoneImportValidationRequest
import com.allatro.api.sdk.models.PrerequisitwebviewConfiguration
import com.allatro.api.sdk.models.PushMessagePlatform
import com.allatro.api.sdk.models.ReservationData
import com.allatro.api.sdk.models.ReservationDetailsWithGenericInformation
import com.allatro.api.sdk.models.ReservationState
import com.allatro.api.sdk.models.TaskDetails
import com.allatro.api.sdk.models.TwilioVerificationChannel
import com.allatro.api.sdk.models.TwilioVerificationLocale
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import com.allatro.mobilesdk.digitalkey.api.Geofence
import com.allatro.mobilesdk.digitalkey.api.Guest
import com.allatro.mobilesdk.digitalkey.api.Hotel
import com.allatro.mobilesdk.digitalkey.api.IdVerificationRequirement
import com.allatro.mobilesdk.digitalkey.api.AllatroCreditCardRequirement
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationKeyType
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.api.AllatroUser
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroIdVerificationDataResponse
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.internal.api.models.eva.AllatroEVAPassportDataRequest
import com.allatro.mobilesdk.digitalkey.internal.api.models.eva.AllatroEVAPassportDataResponse
import com.allatro.mobilesdk.digitalkey.internal.api.models.idverificationdata.Metadata
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

import java.io.File

import retrofit.RetrofitError
import retrofit.mime.TypedFile

/**
 * Holds no mutable state; each method builds its request from its arguments and the fixed
 * constants in the companion object. The logger is shared with the request wrapper and the
 * reservation-id normalization.
 */
internal class KcsBaseClientImpl(
    internal val kcsbaseApi: KcsbaseApi,
    private val credentialsProvider: AllatroSdkCredentialsProvider,
    private val logger: Logger
) : KcsBaseClient {

    /**
     * Resolves the data needed to issue a key for one reservation: its first included location,
     * that location's lock type and the external reservation id.
     */
    override fun getReservation(reservationId: String): Single<AllatroReservation> {
        // The lambda runs inside the request wrapper, so any exception thrown below surfaces as
        // the Single's error rather than escaping to the caller.
        return prepareApiRequest {
            val response = kcsbaseApi.getUserReservation(reservationId, INCLUDE_LOCATIONS)
            val locations = getLocationData(response.included)

            // Only INCLUDE_LOCATIONS is requested, so an empty list means the server attached no
            // location to this reservation; the message ties that to the checked-in state.
            if (locations.isEmpty()) {
                throw IllegalStateException("Reservation doesn't include location info. Make sure that the reservation is in 'checked-in' state.")
            }

            // When several locations are included, only the first one decides the lock type and
            // the location id.
            val location = locations[0]

            // Unlike convertLockType, which falls back to NONE or UNSUPPORTED, this mapping fails
            // the whole request for a missing or unknown lock type, because a key cannot be
            // created without a supported lock.
            val lockType = when (location.attributes?.lockType) {
                LockType.assaAbloyLock -> AllatroLockType.ASSA_ABLOY
                LockType.saltoLock -> AllatroLockType.SALTO
                LockType.haefeleLock -> AllatroLockType.HAFELE
                LockType.dormakabaLock -> AllatroLockType.DORMAKABA
                LockType.miwaLock -> AllatroLockType.MIWA
                LockType.onityLock -> AllatroLockType.ONITY
                LockType.openkeyLock -> AllatroLockType.OPEN_KEY
                else -> throw IllegalStateException("Key `${location.attributes?.lockType}` is not supported by SDK")
            }

            // The non-null assertion throws a NullPointerException, failing the Single, when the
            // reservation has no attributes or no external id.
            val externalId = response.data.attributes?.externalId!!
            // Only one lock type rewrites the id, through normalizeReservationExternalId; every
            // other lock type keeps the server value unchanged.
            val normalizedExternalId = normalizeExternalReservationIdIfNeeded(externalId, lockType)
            AllatroReservation(
                id = reservationId,
                externalReservationId = normalizedExternalId,
                locationId = location.id,
                lockType = lockType
            )
        }
    }

    /**
     * Lists active reservations with full details, asking the server to include affiliate,
     * locations and location types in one response so no follow-up calls are needed.
     */
    override fun getReservations(): Single<List<AllatroReservationWithDetails>> {
        return prepareApiRequest {
            val response = kcsbaseApi.listActiveReservations(INCLUDE_LOCATIONS_AFFILIATE)
            // Keying each included collection by id lets every reservation find its own location,
            // location type and affiliate in constant time.
            val locations = getLocationData(response.included).associateBy { it.id }
            val locationTypes = getLocationTypes(response.included).associateBy { it.id }
            val affiliates = getAffiliateData(response.included).associateBy { it.id }

            // Drops reservations whose state is missing, logging each one, because
            // createReservationWithDetails rejects a null state and would otherwise fail the whole
            // list.
            val reservations = response.data.fold(emptyList<ReservationData>()) { acc, reservationData ->
                if (reservationData?.attributes?.state == null) {
                    logger.error("Reservation '${reservationData?.id}' doesn't have status - we are skipping it")
                    acc
                } else {
                    acc.plus(reservationData)
                }
            }

            reservations.map { reservation ->
                // Only the first location of a reservation is used
                val location = reservation.relationships
                    ?.locations
                    ?.data
                    ?.firstOrNull()
                    ?.id
                    ?.let { locations[it] }

                // The location type is reached through the chosen location, so a reservation
                // without a location also gets a null location type.
                val locationType = location
                    ?.relationships
                    ?.locationType
                    ?.data
                    ?.id
                    ?.let { locationTypes[it] }

                // getValue throws NoSuchElementException when the affiliate id is absent from the
                // included affiliates, and the non-null assertion throws when the reservation has
                // no affiliate relationship; either case fails the whole list.
                val affiliate = affiliates.getValue(reservation.relationships?.affiliate?.data?.id!!)

                createReservationWithDetails(location, locationType, reservation, affiliate)
            }
        }
    }

    /**
     * Builds the public reservation model from raw data; location, location type and affiliate may
     * each be null, as in the phone-import fallback, and each missing piece leads to a default
     * rather than a failure.
     */
    internal fun createReservationWithDetails(
        location: LocationData?,
        locationType: LocationTypeData?,
        reservation: ReservationData,
        affiliate: AffiliateData?
    ): AllatroReservationWithDetails {
        // Rejects a reservation without state; getReservations filters such reservations out
        // before calling this.
        val state = reservation.attributes.state ?: throw IllegalArgumentException("Reservation state is NULL")

        // A missing affiliate or config counts as no requirement; for example, a null affiliate
        // gives false here and therefore NOT_REQUIRED from calculateCreditCardRequirement.
        val ccIsRequiredForCheckIn: Boolean = affiliate?.attributes?.config?.ccOnFile ?: false
        // Reads a per-reservation flag from the metadata map; a missing map or missing key counts
        // as no card on file.
        val ccIsOnFile: Boolean = reservation.attributes.metaFields?.get("cc_on_file") ?: false
        val manualEntryIsEnabled = affiliate?.attributes?.config?.ccManualEntryEnabled ?: false

        val lat = location?.attributes?.latitude
        val lng = location?.attributes?.longitude

        // A geofence is built only when both coordinates are present; the radius defaults to 1000
        // when the location gives none, for example a location at 40.0, -73.0 with no radius
        // yields a 1000 radius.
        val geofence =
            (if (lat != null && lng != null)
                Geofence(
                    lat,
                    lng,
                    location?.attributes?.radiusM ?: 1000f
                )
            else null
            )
        // Decides which identity check the guest must pass from the affiliate's verification
        // config.
        val idVerificationRequirement = run {
            val idVerificationConfig = affiliate?.attributes?.idVerificationConfig
            // The two nested checks return NOT_REQUIRED only when neither enabled nor enableEva is
            // true; for example, enabled false and enableEva true falls through to the provider
            // check.
            if (affiliate == null || affiliate?.attributes == null || idVerificationConfig?.enabled != true) {
                if (affiliate == null || affiliate?.attributes == null || idVerificationConfig?.enableEva != true) {
                    return@run IdVerificationRequirement.NOT_REQUIRED
                }
            }
            // Once verification is enabled by either flag, the provider picks the flow: for
            // example, enableEva true with the incode provider gives VALIDATE_INCODE, while an
            // unknown or null provider still gives NOT_REQUIRED.
            return@run when (affiliate?.attributes?.idVerificationConfig?.provider) {
                IdVerificationProvider.simpleMinusIdMinusCapture -> IdVerificationRequirement.CAPTURE
                IdVerificationProvider.incode -> IdVerificationRequirement.VALIDATE_INCODE
                else -> IdVerificationRequirement.NOT_REQUIRED
            }
        }

        val reservationAttributes = reservation.attributes
        // Counts as verified when either the flag is true or a passed-verification timestamp
        // exists, so a timestamp alone is enough.
        val isIdVerified = (reservationAttributes?.isIdVerified == true) ||
                (reservationAttributes?.identityVerificationPassedTimestamp != null)
        // Copies the affiliate's prerequisite webview settings into a new configuration object;
        // any exception is logged and yields null, so the reservation is still built without that
        // configuration.
        val prerequisiteWebview = (affiliate?.attributes?.config?.prerequisiteWebview)?.let {
            try {
                PrerequisitwebviewConfiguration().apply {
                    url = it.url
                    failUrl = it.failUrl
                    successUrl = it.successUrl
                    enabled = it.enabled
                }
            } catch (e: Exception) {
                logger.error("Error parsing PrerequisiteWebviewConfirguration")
                null
            }
        }
        // checkinDate and checkoutDate are asserted non-null, so a reservation missing either
        // throws at this point; the meta flags default to false when meta is absent.
        return AllatroReservationWithDetails(
            id = reservation.id,
            externalId = reservation.attributes.externalId,
            confirmationNumber = reservation.attributes.confirmationId,
            lockType = convertLockType(location?.attributes?.lockType),
            checkInTime = reservation.attributes.checkinDate!!,
            checkOutTime = reservation.attributes.checkoutDate!!,
            canCheckIn = reservation.meta?.canCheckIn ?: false,
            canCheckOut = reservation.meta?.canCheckOut ?: false,
            folioDetailsUrl = reservation.meta?.folioDetailsUrl,
            reservationDetailsUrl = reservation.meta?.reservationDetailsUrl,
            isDueIn = reservation.meta?.isDueIn ?: false,
            isDueOut = reservation.meta?.isDueOut ?: false,
            isAssigned = reservation.meta?.isAssigned ?: false,
            room = location?.attributes?.name,
            roomDescription = location?.attributes?.description ?: locationType?.attributes?.description,
            floor = location?.attributes?.floorNumber,
            state = convertReservationState(state),
            guest = Guest(
                firstName = reservation.attributes.firstName,
                lastName = reservation.attributes.lastName,
                middleName = reservation.attributes.middleName,
                email = reservation.attributes.email
            ),
            hotel = when (affiliate) {
                // Without affiliate data the hotel carries only its id, taken from the
                // reservation's affiliate relationship.
                null -> {
                    // Throws a NullPointerException when the reservation also has no affiliate
                    // relationship, failing the build.
                    val affiliateId = reservation.relationships?.affiliate?.data?.id!!
                    Hotel(affiliateId)
                }
                else -> Hotel(
                    id = affiliate.id,
                    hotelName = affiliate.attributes?.name,
                    phone = affiliate.attributes?.phone,
                    postalCode = affiliate.attributes?.postalCode,
                    province = affiliate.attributes?.province,
                    city = affiliate.attributes?.city,
                    address1 = affiliate.attributes?.address1,
                    address2 = affiliate.attributes?.address2,
                    country = affiliate.attributes?.country,
                    tosUrl = affiliate.attributes?.config?.tosUrl,
                    checkInTime = affiliate.attributes?.config?.checkInTime,
                    expeditedCheckInRequestEnabled = affiliate.attributes?.config?.expeditedCheckinEnabled?.toBoolean() ?: false,
                    timezone = affiliate.attributes?.timezone,
                    prerequisiteWebviewConfirguration = prerequisiteWebview,
                    idVerificationConfiguration = affiliate.attributes?.idVerificationConfig
                )
            },
            geofence = geofence,
            creditCardRequirement = calculateCreditCardRequirement(
                ccIsRequiredForCheckIn,
                ccIsOnFile,
                manualEntryIsEnabled
            ),
            idVerificationRequirement = idVerificationRequirement,
            idIsVerified = isIdVerified,
            idVerificationAPIKey = affiliate?.attributes?.idVerificationConfig?.incodeOverrideApiKey,
            idVerificationFlowId = affiliate?.attributes?.idVerificationConfig?.incodeFlowId,
            identityVerificationPassedTimestamp = reservation.attributes.identityVerificationPassedTimestamp
        )
    }

    /**
     * Combines three flags into one requirement; the branches are checked in order, so the first
     * that matches wins.
     */
    fun calculateCreditCardRequirement(
        ccIsRequiredForCheckIn: Boolean,
        ccIsOnFile: Boolean,
        manualEntryIsEnabled: Boolean
    ): AllatroCreditCardRequirement {
        return when {
            // When no card is required, the other two flags are ignored: for example, false,
            // false, false gives NOT_REQUIRED rather than a denied state.
            ccIsRequiredForCheckIn.not() -> AllatroCreditCardRequirement.NOT_REQUIRED
            (ccIsOnFile.not() && manualEntryIsEnabled.not()) -> {
                AllatroCreditCardRequirement.CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_DENIED
            }
            ccIsOnFile.not() && manualEntryIsEnabled -> {
                AllatroCreditCardRequirement.CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_ALLOWED
            }
            // The remaining case reaching else is required, on file and no manual entry; for
            // example, true, true, false gives CC_IS_ON_FILE_AND_MANUAL_ENTRY_DENIED.
            ccIsOnFile && manualEntryIsEnabled -> {
                AllatroCreditCardRequirement.CC_IS_ON_FILE_AND_MANUAL_ENTRY_ALLOWED
            }
            else -> AllatroCreditCardRequirement.CC_IS_ON_FILE_AND_MANUAL_ENTRY_DENIED
        }
    }

    /**
     * Maps each server reservation state one to one onto the SDK's state; the when has no else
     * branch, so every ReservationState value must be covered.
     */
    private fun convertReservationState(state: ReservationState): AllatroReservationState {
        return when (state) {
            ReservationState.pending -> AllatroReservationState.PENDING
            ReservationState.reserved -> AllatroReservationState.RESERVED
            ReservationState.preCheckedIn -> AllatroReservationState.PRE_CHECKED_IN
            ReservationState.checkedIn -> AllatroReservationState.CHECKED_IN
            ReservationState.checkedOut -> AllatroReservationState.CHECKED_OUT
            ReservationState.canceled -> AllatroReservationState.CANCELED
            ReservationState.archived -> AllatroReservationState.ARCHIVED
        }
    }

    /**
     * Imports a reservation by confirmation number and last name, delegating to an
     * ImportReservation object built with this client.
     */
    override fun importReservation(
        confirmationNumber: String,
        lastName: String
    ): Single<AllatroMobileSdkWithRx.ReservationImportResult> {
        // The trailing () invokes the object inside the request wrapper, so its errors become the
        // Single's error.
        return prepareApiRequest { ImportReservation(confirmationNumber, lastName, this)() }
    }

    /**
     * Same pattern as importReservation, but the lookup key is a loyalty number.
     */
    override fun importReservationByLoyaltyNumber(
        loyaltyNumber: String,
        lastName: String
    ): Single<AllatroMobileSdkWithRx.LoyaltyReservationImportResult> {
        return prepareApiRequest { ImportReservationByLoyaltyNumber(loyaltyNumber, lastName, this)() }
    }

    /**
     * Tolerant mapping used for display: a null lock type gives NONE and an unrecognized one gives
     * UNSUPPORTED instead of failing, unlike the mapping in getReservation.
     */
    private fun convertLockType(rawLockType: LockType?): AllatroReservationKeyType {
        return when (rawLockType) {
            null -> AllatroReservationKeyType.NONE
            LockType.assaAbloyLock -> AllatroReservationKeyType.ASSA_ABLOY
            LockType.saltoLock -> AllatroReservationKeyType.SALTO
            LockType.haefeleLock -> AllatroReservationKeyType.HAFELE
            LockType.dormakabaLock -> AllatroReservationKeyType.DORMAKABA
            LockType.miwaLock -> AllatroReservationKeyType.MIWA
            LockType.onityLock -> AllatroReservationKeyType.ONITY
            LockType.openkeyLock -> AllatroReservationKeyType.OPEN_KEY
            else -> AllatroReservationKeyType.UNSUPPORTED
        }
    }

    /**
     * Fetches the logged-in user and keeps only id, first name, last name and email.
     */
    override fun getCurrentLoggedInUser(): Single<AllatroUser> {
        return prepareApiRequest { kcsbaseApi.me() }
            .map {
                AllatroUser(
                    userId = it.data.id,
                    firstName = it.data.attributes.firstName,
                    lastName = it.data.attributes.lastName,
                    email = it.data.attributes.email
                )
            }
    }

    /**
     * Registers this device with the server for the given user, using the token as the push
     * messaging platform id.
     */
    override fun createAppInstall(
        userId: String,
        fcmToken: String,
        applicationId: String
    ): Single<AllatroAppInstall> {
        // Every install is sent with the same fixed certificate signing request, is marked not
        // hidden and uses the GCM platform value with the Android device type.
        return prepareApiRequest {
            kcsbaseApi.createAppInstall(
                userId,
                CreateAppInstallRequest(
                    AppInstallRequestData(
                        type = "app_install",
                        attributes = AppInstall(
                            deviceType = AppInstallPlatform.android,
                            applicationId = applicationId,
                            certificateSigningRequest = CERTIFICATE_SIGNING_REQUEST,
                            isHidden = false,
                            messagePlatform = PushMessagePlatform.GCM,
                            messagePlatformId = fcmToken
                        )
                    )
                )
            )
        }.map {
            // The returned model pairs the caller's user id with the server-assigned install id,
            // which later key and install calls require.
            AllatroAppInstall(userId, it.data.id)
        }
    }

    /**
     * Replaces the push token of an existing install and sets it visible again; the user id is
     * kept from the current install.
     */
    override fun updateAppInstall(currentAppInstall: AllatroAppInstall, newFcmToken: String): Single<AllatroAppInstall> {
        return prepareApiRequest {
            kcsbaseApi.updateAppInstall(
                userId = currentAppInstall.userId,
                appInstallId = currentAppInstall.appInstallId,
                body = AppInstallUpdateRequest(
                    AppInstallUpdateData(
                        type = "app_install",
                        id = currentAppInstall.appInstallId,
                        attributes = AppInstallUpdate(isHidden = false, messagePlatformId = newFcmToken)
                    )
                )
            )
        }.map {
            // The install id is taken from the server response rather than from the request.
            AllatroAppInstall(currentAppInstall.userId, it.data.id)
        }
    }

    /**
     * Fetches an existing install and rebuilds the model from the response; a failure here arrives
     * as the Single's error.
     */
    override fun getAppInstall(appInstall: AllatroAppInstall): Single<AllatroAppInstall> {
        return prepareApiRequest {
            kcsbaseApi.getAppInstall(
                userId = appInstall.userId,
                appInstallId = appInstall.appInstallId
            )
        }.map {
            AllatroAppInstall(appInstall.userId, it.data.id)
        }
    }

    /**
     * Requests a new key for one reservation and one location, tied to the given app install.
     */
    override fun createKey(
        reservationId: String,
        locationId: String,
        appInstall: AllatroAppInstall
    ): Single<AllatroKeyCreationInfo> {
        return prepareApiRequest {
            kcsbaseApi.createNewKey(
                reservationId = reservationId,
                body = createNewKeyRequest(
                    appInstall,
                    reservationId,
                    locationId
                )
            )
        }.map {
            // The key id and the retrieval URL come from the response; the location ids default to
            // an empty list when the response has no location relationship.
            AllatroKeyCreationInfo(
                keyId = it.data.id,
                reservationId = reservationId,
                keyRetrievalUrl = it.data.attributes.keyRetrievalUrl,
                locationIds = it.data.relationships?.locations?.data.orEmpty().map { location -> location.id }
            )
        }
    }

    /**
     * Activates a key created by createKey; ignoreElement discards the response, so callers only
     * see completion or an error.
     */
    override fun activateKey(reservationId: String, keyId: String): Completable {
        return prepareApiRequest {
            kcsbaseApi.activateKey(
                reservationId = reservationId,
                keyId = keyId,
                params = ""
            )
        }.ignoreElement()
    }

    /**
     * Builds the request body linking the key to one reservation entity and exactly one location
     * entity, each marked with its type string.
     */
    private fun createNewKeyRequest(
        appInstall: AllatroAppInstall,
        reservationId: String,
        locationId: String
    ): CreateNewKeyRequest {
        val reservation = Entity().apply {
            id = reservationId
            type = "reservation"
        }

        val location = Entity().apply {
            id = locationId
            type = "location"
        }

        // The list of locations always holds a single element, the location passed in.
        return CreateNewKeyRequest(
            CreateKeyData(
                "key",
                KeyCreate(
                    appInstallId = appInstall.appInstallId,
                    locations = listOf(location),
                    reservation = reservation
                )
            )
        )
    }

    /**
     * Returns ids of this install's keys for the reservation whose status is active or pending;
     * keys in any other status are dropped.
     */
    override fun getActiveKeyIds(reservationId: String, appInstall: AllatroAppInstall): Single<List<String>> {
        return prepareApiRequest {
            kcsbaseApi.listUserKeys(reservationId, appInstall.appInstallId, null, "").data
                .filter { key ->
                    key.attributes.status == KeyStatus.active ||
                            key.attributes.status == KeyStatus.pending
                }
                .map { it.id }
        }
    }

    /**
     * Deletes the install on the server; ignoreElement keeps only completion or the error.
     */
    override fun deleteAppInstall(appInstall: AllatroAppInstall): Completable {
        return prepareApiRequest {
            kcsbaseApi.deleteAppInstall(
                userId = appInstall.userId,
                appInstallId = appInstall.appInstallId
            )
        }.ignoreElement()
    }

    /**
     * Reloads the reservation with no included relationships, since only the folio URL from its
     * meta is needed.
     */
    override fun getFolioUrl(reservationId: String): Maybe<String> {
        return prepareApiRequest {
            kcsbaseApi.getUserReservation(
                reservationId = reservationId,
                include = ""
            )
        }.flatMapMaybe { reservation: ReservationDetailsWithGenericInformation ->
            when (val folioUrl = reservation.data.meta?.folioDetailsUrl) {
                // A missing folio URL completes empty instead of failing, so callers can tell "no
                // folio" apart from an error.
                null -> Maybe.empty<String>()
                else -> Maybe.just(folioUrl)
            }
        }
    }

    /**
     * Starts check-in with optional ID document and selfie attachments through a
     * StartMobileCheckIn object invoked inside the request wrapper; the result is the task to
     * track.
     */
    override fun startMobileCheckIn(
        reservationId: String,
        idDocument: CheckInAttachment?,
        selfieFile: CheckInAttachment?
    ): Single<TaskDetails> {
        return prepareApiRequest {
            StartMobileCheckIn(
                idDocument,
                selfieFile,
                this,
                reservationId
            )()
        }
    }

    /**
     * Same as startMobileCheckIn but also passes the payment token and card data; ccMasked is
     * accepted but not passed on, and firstSixDigits may be null.
     */
    override fun startMobileCheckInWithPaymentToken(
        reservationId: String,
        paymentToken: String,
        paymentCardType: String,
        firstSixDigits: String?,
        lastFourDigits: String,
        ccMasked: String,
        expirationMonth: Int,
        expirationYear: Int,
        idDocument: CheckInAttachment?,
        selfieFile: CheckInAttachment?
    ): Single<TaskDetails> {
        return prepareApiRequest {
            StartMobileCheckInWithPaymentToken(
                firstSixDigits,
                lastFourDigits,
                expirationMonth,
                expirationYear,
                paymentToken,
                paymentCardType,
                idDocument,
                selfieFile,
                this,
                reservationId
            )()
        }
    }

    /**
     * Starts an asynchronous checkout with empty meta; the returned task details are what
     * getTaskStatus is later queried with.
     */
    override fun startMobileCheckOut(reservationId: String): Single<TaskDetails> {
        return prepareApiRequest {
            kcsbaseApi.checkoutReservationByGuestAsynchronously(
                reservationId = reservationId,
                body = AsyncCheckoutRequest(
                    meta = AsyncCheckOutMeta()
                )
            )
        }
    }

    /**
     * Reads the current state of an asynchronous task, such as a check-in or checkout.
     */
    override fun getTaskStatus(taskId: String): Single<TaskDetails> {
        return prepareApiRequest {
            // Logs at info level on each call, so a caller that polls repeatedly leaves one line
            // per attempt.
            logger.info("Task $taskId state polling")
            kcsbaseApi.getTaskStatus(taskId)
        }
    }

    /**
     * Uploads the selfie file as a typed file with the image/jpeg content type for face matching
     * against the reservation's document.
     */
    override fun matchSelfieWithDocument(reservationId: String, selfie: File): Single<AcuantVerificationResponse> {
        return prepareApiRequest {
            kcsbaseApi.matchSelfieFaceWithDocument(
                reservationId = reservationId,
                selfie = TypedFile("image/jpeg", selfie)
            )
        }
    }

    /**
     * Asks the server to start verification of a phone number over the given channel and locale;
     * the code sent to the guest is the verificationCode later passed to
     * importReservationByPhoneNumber.
     */
    override fun verifyPhoneNumber(
        phone: String,
        channel: TwilioVerificationChannel,
        locale: TwilioVerificationLocale
    ): Completable {
        return prepareApiRequest {
            kcsbaseApi.verifyPhoneNumber(
                PhoneImportValidationRequest().apply {
                    this.phone = phone
                    this.channel = channel
                    this.locale = locale
                }
            )
        }.ignoreElement()
    }

    /**
     * Imports reservations by phone, verification code and last name, then tries to return them
     * with full details.
     */
    override fun importReservationByPhoneNumber(
        phone: String,
        verificationCode: String,
        lastName: String
    ): Single<AllatroMobileSdkWithRx.PhoneReservationImportResult> {
        // The flatMap runs after the import succeeds; any error from the import or from the steps
        // below reaches onErrorResumeNext.
        return prepareApiRequest { ImportReservationByPhoneNumber(phone, verificationCode, lastName, this)() }
            .flatMap { importResult ->
                if (importResult.isEmpty()) {
                    // An empty import succeeds at once with an empty list, skipping the
                    // reservation refetch.
                    Single.just(AllatroMobileSdkWithRx.PhoneReservationImportResult.Success(emptyList()))
                } else {
                    // Collected as a set so the filter below checks membership in constant time.
                    val importedIds = importResult.map { it.id }.toSet()

                    // Refetches all active reservations to get full details, keeping only those
                    // whose id matches an imported one.
                    getReservations()
                        .map { reservations ->
                            AllatroMobileSdkWithRx.PhoneReservationImportResult.Success(
                                // Keep only the imported reservations
                                reservationsWithDetails = reservations.filter { importedIds.contains(it.id) }
                            )
                        }
                        .onErrorReturn {
                            // If the refetch fails, details are built from the import data alone
                            // with no location, location type or affiliate, so lock type becomes
                            // NONE, there is no geofence, and both credit card and ID requirements
                            // become NOT_REQUIRED.
                            AllatroMobileSdkWithRx.PhoneReservationImportResult.Success(
                                reservationsWithDetails = importResult.map { reservation ->
                                    createReservationWithDetails(null, null, reservation, null)
                                }
                            )
                        }
                }
            }
            .cast(AllatroMobileSdkWithRx.PhoneReservationImportResult::class.java)
            .onErrorResumeNext { error: Throwable ->
                val responseCode = (error as? RetrofitError)?.response?.status
                // Status 400-> 499
                if (responseCode != null && responseCode in 400..499) {
                    // A client-side status from 400 to 499, for example a 403 from an invalid
                    // code, becomes IllegalArguments instead of an error.
                    Single.just<AllatroMobileSdkWithRx.PhoneReservationImportResult>(
                        AllatroMobileSdkWithRx.PhoneReservationImportResult.IllegalArguments
                    )
                } else {
                    // Any other error, including one without a Retrofit response such as a network
                    // failure, is passed on unchanged.
                    Single.error(error)
                }
            }
    }

    /**
     * Fetches verification data and wraps the original response together with its metadata
     * converted to the SDK's own Metadata type.
     */
    override fun getIdVerificationData(reservationId: String): Single<AllatroIdVerificationDataResponse> {
        return prepareApiRequest {
            kcsbaseApi.getIdVerificationData(reservationId).let { originalResponse ->
                val allatroMetadata = originalResponse.metadata?.let { metadata ->
                    val json = Gson().toJson(metadata)
                    // The metadata is converted by serializing it to JSON and parsing it back as
                    // Metadata, so fields are matched by their JSON names and those Metadata lacks
                    // are dropped by Gson.
                    Gson().fromJson(json, Metadata::class.java)
                }
                AllatroIdVerificationDataResponse(
                    dataResponse = originalResponse,
                    metaData = allatroMetadata
                )
            }
        }
    }

    /**
     * Sends the verification response together with the app package name and device id for the
     * given reservation, returning the server's reply.
     */
    override fun postV1EVAPassportData(
        idVerificationResponse: IdVerificationDataResponse,
        reservationId: String,
        appPackageName: String,
        deviceId: String
    ): Single<AllatroEVAPassportDataResponse> {
        return prepareApiRequest {
            kcsbaseApi.postEVAPassportData(
                reservationId = reservationId,
                body = AllatroEVAPassportDataRequest(appPackageName, deviceId, idVerificationResponse)
            )
        }
    }

    /**
     * Every public call goes through this wrapper, so the handling of failures and outdated tokens
     * is applied in one place and in the same order.
     */
    private fun <T> prepareApiRequest(runnable: () -> T): Single<T> {
        return safeSingleFromRunnable(logger, runnable)
            .handleOutdatedToken(logger, credentialsProvider)
    }

    /**
     * Only one lock type needs its external reservation id rewritten; the result is what
     * getReservation stores as externalReservationId.
     */
    private fun normalizeExternalReservationIdIfNeeded(externalReservationId: String, lockType: AllatroLockType): String {
        return when (lockType) {
            AllatroLockType.DORMAKABA -> externalReservationId.normalizeReservationExternalId(logger)
            else -> externalReservationId
        }
    }

    /**
     * Fixed request values shared by all calls.
     */
    companion object {
        /**
         * Relationship names for the include query; the dotted entry in the next constant asks for
         * the location type nested under each location.
         */
        private const val INCLUDE_LOCATIONS = "locations"
        /**
         * Includes the affiliate, the locations and each location's type in one response, which
         * getReservations needs to build its id maps.
         */
        private const val INCLUDE_LOCATIONS_AFFILIATE = "affiliate,locations,locations.location_type"
        /**
         * A fixed PEM certificate signing request, sent unchanged with every app install created
         * by createAppInstall.
         */
        private const val CERTIFICATE_SIGNING_REQUEST =
                "-----BEGIN CERTIFICATE REQUEST-----\n" +
                        "MIICyTCCAbECAQAwgYMxCzAJBgNVBAYTAlVTMRMwEQYDVQQIEwpDYWxpZm9ybmlhMRQwEgYDVQQHEwtMb3MgQW5nZWxlc" +
                        "zEOMAwGA1UEChMFS0VZUFIxHjAcBgNVBAsTFURldmljZSBBdXRoZW50aWNhdGlvbjEZMBcGA1UEAxMQMDBlMzgwNmM2" +
                        "NGI0MjA0ZDCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAMQKK9YO1KdJ6x+XD4i8lM5lRRYPBnPrSDDIhRw" +
                        "4gzVvnDtc/+kFgivzUYBbhBAC79A0HqvSIh2VmF1zNhJSjxnT40HPBqijpcnV2T7De/VoDzYVz6AM2ArpPBngol7ugH" +
                        "aN5+y7rPYV3Lm/twwsUD16GBjEAi22Jx+QFWasSHh4w+PQa0xheUJxaePW/w8oEepIFVrsDhCvS0ZTb81ZvTzlQb9gD" +
                        "LTfjOanU7kd49n1gvH+zQZShsXuOGtKgSFJBxbKOOBDKzcUwiqnVwu8eOKOkRX0Fl6YWTZ6LE8L46KREHUX2qs+R09U" +
                        "9xM/3DkTSw2fj+qBZmFx6IZ27Lc4YMECAwEAAaAAMA0GCSqGSIb3DQEBBQUAA4IBAQAG19dyoy5SmguzKyKcfWmGAwo" +
                        "NUucgGbZwtMpBTSqzwBF0r8ky2fKPeKAmcKRb6cggsdq++hFEQFXLxMN3QL0of/0z6mqJr++K1IsuHuwnjwSAjOiEr6" +
                        "qeqMHjhnq3BSHsiU2JOW2vsojtbN7j1e6WXYCvixb0bGXuAJ9mRYXnqIVQ79WHrfk+DNjachdeqYnaIrFiOIim6utQn" +
                        "CmLOtnRFtCRuDxKRaPoHsNF6C9MOxkq+eKvbTvvpfUcunHbB1F+6helgYlOcOvqxl1oSeugVv0V/0QV7CTcs20CrNtE" +
                        "g4PXJFjFB4XhxzNN6tpq/KnIxvzgW0iTpT+hnPDxQ8Oa\n" +
                        "-----END CERTIFICATE REQUEST-----"
    }
}
