/*
 * Imports every reservation tied to a loyalty number and last name, and resolves each one's
 * location, location type and affiliate from the response's included list. The three id maps are
 * built once and shared by the loop over reservations, so each lookup is a map access rather than
 * a scan. A 400 maps to IllegalArguments and a 404 to NotFound; other failures propagate.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.api.sdk.models.LoyaltyImportReservationRequest
import com.allatro.api.sdk.models.LoyaltyImportReservationRequestAttrs
import com.allatro.api.sdk.models.LoyaltyImportReservationRequestData
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import retrofit.RetrofitError

internal class ImportReservationByLoyaltyNumber(
    private val loyaltyNumber: String,
    private val lastName: String,
    private val client: KcsBaseClientImpl
) : () -> AllatroMobileSdkWithRx.LoyaltyReservationImportResult {

    override fun invoke(): AllatroMobileSdkWithRx.LoyaltyReservationImportResult {
        val request = LoyaltyImportReservationRequest(
            LoyaltyImportReservationRequestData(
                "reservation",
                LoyaltyImportReservationRequestAttrs(
                    loyaltyNumber,
                    lastName
                )
            )
        )
        return try {
            val data = client.kcsbaseApi
                .importReservationByLoyaltyNumber(request)
            val locations = getLocationData(list = data.included)
            val locationMap = locations.associateBy { it.id }
            val locationTypes = getLocationTypes(list = data.included)
            val locationTypesMap = locationTypes.associateBy { it.id }
            val affiliates = getAffiliateData(list = data.included)
            val affiliateMap = affiliates.associateBy { it.id }

            // Each reservation is resolved on its own. For example, of two reservations where only
            // one links a location, the other comes back with a null location and a null location
            // type.
            val reservationsWithDetails = data.data.map {
                val locationData = it.relationships?.locations?.data?.firstOrNull()?.id
                    ?.let { id -> locationMap[id] }
                val locationTypesData = locationData?.relationships?.locationType?.data?.id
                    ?.let { id -> locationTypesMap[id] }
                // When no affiliate is found, error() throws IllegalStateException. The catch
                // rethrows it because it is not a RetrofitError, so one bad reservation fails the
                // whole import and no partial list is returned.
                val affiliate = affiliateMap[it.relationships?.affiliate?.data?.id]
                    ?: error("There is no affiliate data")
                client.createReservationWithDetails(
                    location = locationData,
                    locationType = locationTypesData,
                    reservation = it,
                    affiliate = affiliate
                )
            }.toList()
            AllatroMobileSdkWithRx.LoyaltyReservationImportResult.Success(reservationsWithDetails = reservationsWithDetails)
        } catch (throwable: Throwable) {
            when (throwable) {
                is RetrofitError -> when (throwable.response?.status) {
                    400 -> AllatroMobileSdkWithRx.LoyaltyReservationImportResult.IllegalArguments
                    404 -> AllatroMobileSdkWithRx.LoyaltyReservationImportResult.NotFound
                    else -> throw throwable
                }
                else -> throw throwable
            }
        }
    }
}
