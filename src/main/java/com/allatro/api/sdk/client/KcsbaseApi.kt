/*
 * Declares the guest REST API for Retrofit 1: the current user, the user's app installs,
 * reservations and their import flows, keys, check-in and check-out tasks, and ID verification.
 * Every method is synchronous and blocks its thread; a transport failure or a non-2xx status is
 * thrown as a RetrofitError, not returned. The check-in and check-out calls return a TaskDetails,
 * and getTaskStatus reads a task's later state by its id.
 */
package com.allatro.api.sdk.client

import com.allatro.api.sdk.models.AcuantLastNameVerificationRequest
import com.allatro.api.sdk.models.AcuantVerificationResponse
import com.allatro.api.sdk.models.AppInstallResponse
import com.allatro.api.sdk.models.AppInstallUpdateRequest
import com.allatro.api.sdk.models.AssaAbloyEndpoint
import com.allatro.api.sdk.models.AsyncCheckoutRequest
import com.allatro.api.sdk.models.CheckInRequest
import com.allatro.api.sdk.models.CheckInWithCCRequest
import com.allatro.api.sdk.models.CreateAppInstallRequest
import com.allatro.api.sdk.models.CreateNewKeyRequest
import com.allatro.api.sdk.models.IdVerificationDataResponse
import com.allatro.api.sdk.models.ImportReservationRequest
import com.allatro.api.sdk.models.IncodeVerificationRequest
import com.allatro.api.sdk.models.IncodeVerificationResponse
import com.allatro.api.sdk.models.KeyList
import com.allatro.api.sdk.models.KeyResponse
import com.allatro.api.sdk.models.LoyaltyImportReservationRequest
import com.allatro.api.sdk.models.LoyaltyImportResult
import com.allatro.api.sdk.models.PhoneImportReservationRequest
import com.allatro.api.sdk.models.PhoneImportValidationRequest
import com.allatro.api.sdk.models.ReservationData
import com.allatro.api.sdk.models.ReservationDetailsWithGenericInformation
import com.allatro.api.sdk.models.ReservationListWithGenericInformation
import com.allatro.api.sdk.models.TaskDetails
import com.allatro.api.sdk.models.UserResponse
import com.allatro.mobilesdk.digitalkey.internal.api.models.eva.AllatroEVAPassportDataRequest
import com.allatro.mobilesdk.digitalkey.internal.api.models.eva.AllatroEVAPassportDataResponse
import retrofit.client.Response
import retrofit.http.Body
import retrofit.http.DELETE
import retrofit.http.GET
import retrofit.http.Multipart
import retrofit.http.PATCH
import retrofit.http.POST
import retrofit.http.Part
import retrofit.http.Path
import retrofit.http.Query
import retrofit.mime.TypedFile

/** The guest REST API on [com.allatro.mobilesdk.digitalkey.ApiEnvironment.baseApi] (JSON:API bodies). */
interface KcsbaseApi {
    /**
     * Takes no id; the server answers for the requesting user.
     */
    @GET("/users/me")
    fun me(): UserResponse

    /**
     * The appInstallId that the get, update, delete and endpoint calls below take names an install
     * created here.
     */
    @POST("/users/{userId}/app_installs")
    fun createAppInstall(@Path("userId") userId: String, @Body body: CreateAppInstallRequest): AppInstallResponse

    @GET("/users/{userId}/app_installs/{appInstallId}")
    fun getAppInstall(@Path("userId") userId: String, @Path("appInstallId") appInstallId: String): AppInstallResponse

    @PATCH("/users/{userId}/app_installs/{appInstallId}")
    fun updateAppInstall(
        @Path("userId") userId: String,
        @Path("appInstallId") appInstallId: String,
        @Body body: AppInstallUpdateRequest
    ): AppInstallResponse

    /**
     * Returns the raw Response because a delete has no model body; a non-2xx status still throws.
     */
    @DELETE("/users/{userId}/app_installs/{appInstallId}")
    fun deleteAppInstall(@Path("userId") userId: String, @Path("appInstallId") appInstallId: String): Response

    @GET("/users/{userId}/app_installs/{appInstallId}/assa_abloy_endpoint")
    fun getAssaAbloyEndpoint(@Path("userId") userId: String, @Path("appInstallId") appInstallId: String): AssaAbloyEndpoint

    /**
     * include lists the related resources to embed; they arrive in the JSON:API included array,
     * which AllatroJson types by each resource's type member.
     */
    @GET("/reservations")
    fun listActiveReservations(@Query("include") include: String): ReservationListWithGenericInformation

    @GET("/reservations/{reservationId}")
    fun getUserReservation(
        @Path("reservationId") reservationId: String,
        @Query("include") include: String
    ): ReservationDetailsWithGenericInformation

    @POST("/reservations/import")
    fun importReservation(@Body request: ImportReservationRequest): ReservationDetailsWithGenericInformation

    @POST("/reservations/import_by_loyalty")
    fun importReservationByLoyaltyNumber(@Body request: LoyaltyImportReservationRequest): LoyaltyImportResult

    /**
     * Returns the raw Response: success is the status alone, with no parsed body.
     */
    @POST("/reservations/import_by_phone/verify")
    fun verifyPhoneNumber(@Body request: PhoneImportValidationRequest): Response

    /**
     * Maps to a bare list, so the answer is a JSON array, not a JSON:API document.
     */
    @POST("/reservations/import_by_phone")
    fun importReservationsByPhoneNumberAndLastName(@Body request: PhoneImportReservationRequest): List<ReservationData>

    @POST("/reservations/{reservationId}/keys")
    fun createNewKey(@Path("reservationId") reservationId: String, @Body body: CreateNewKeyRequest): KeyResponse

    /**
     * The String body goes through the client's converter like every other body; it is not sent as
     * raw text.
     */
    @POST("/reservations/{reservationId}/keys/{keyId}/activate")
    fun activateKey(
        @Path("reservationId") reservationId: String,
        @Path("keyId") keyId: String,
        @Body params: String
    ): KeyResponse

    /**
     * status may be null: Retrofit 1 leaves out a query parameter whose value is null, so no
     * status filter is sent.
     */
    @GET("/reservations/{reservationId}/keys")
    fun listUserKeys(
        @Path("reservationId") reservationId: String,
        @Query("app_install_id") appInstallId: String,
        @Query("status") status: String?,
        @Query("include") include: String
    ): KeyList

    /**
     * Answers at once with a task, not the checked-in reservation; poll getTaskStatus with the
     * task's id for the outcome.
     */
    @POST("/reservations/{reservationId}/check_in")
    fun checkinReservationByGuestAsynchronously(
        @Path("reservationId") reservationId: String,
        @Body body: CheckInRequest
    ): TaskDetails

    @POST("/reservations/{reservationId}/check_in_with_cc")
    fun checkinReservationByGuestWithCCTokenAsynchronously(
        @Path("reservationId") reservationId: String,
        @Body body: CheckInWithCCRequest
    ): TaskDetails

    /**
     * Check-out follows the same task flow as the two check-in calls above.
     */
    @POST("/reservations/{reservationId}/check_out")
    fun checkoutReservationByGuestAsynchronously(
        @Path("reservationId") reservationId: String,
        @Body body: AsyncCheckoutRequest
    ): TaskDetails

    @GET("/tasks/{taskId}")
    fun getTaskStatus(@Path("taskId") taskId: String): TaskDetails

    /**
     * Multipart: the file goes out as the part named selfie, with the TypedFile's own mime type.
     */
    @Multipart
    @POST("/reservations/{reservationId}/id_verification/selfie")
    fun matchSelfieFaceWithDocument(
        @Path("reservationId") reservationId: String,
        @Part("selfie") selfie: TypedFile
    ): AcuantVerificationResponse

    @POST("/reservations/{reservationId}/id_verification/last_name")
    fun matchDocumentNameWithReservation(
        @Path("reservationId") reservationId: String,
        @Body body: AcuantLastNameVerificationRequest
    ): AcuantVerificationResponse

    @POST("/reservations/{reservationId}/id_verification/incode")
    fun verifyIncode(
        @Path("reservationId") reservationId: String,
        @Body body: IncodeVerificationRequest
    ): IncodeVerificationResponse

    @GET("/reservations/{reservationId}/id_verification")
    fun getIdVerificationData(@Path("reservationId") reservationId: String): IdVerificationDataResponse

    /**
     * The only path with a /v1 prefix; every other path sits directly under the base URL.
     */
    @POST("/v1/reservations/{reservationId}/eva/passport_data")
    fun postEVAPassportData(
        @Path("reservationId") reservationId: String,
        @Body body: AllatroEVAPassportDataRequest
    ): AllatroEVAPassportDataResponse
}
