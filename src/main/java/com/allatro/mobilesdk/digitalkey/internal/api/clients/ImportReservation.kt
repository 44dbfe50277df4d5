/*
 * Imports one reservation by confirmation number and last name, then joins it with its location,
 * location type and affiliate, which the response carries in its included list. Each join builds
 * an id map from the included items and follows the reservation's relationship ids. HTTP 400 and
 * 404 become distinct result values, and every other failure is rethrown.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.api.sdk.models.ImportReservationRequest
import com.allatro.api.sdk.models.ImportReservationRequestAttrs
import com.allatro.api.sdk.models.ImportReservationRequestData
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import retrofit.RetrofitError

internal class ImportReservation(
    private val confirmationNumber: String,
    private val lastName: String,
    private val client: KcsBaseClientImpl
) : () -> AllatroMobileSdkWithRx.ReservationImportResult {

    override fun invoke(): AllatroMobileSdkWithRx.ReservationImportResult {
        val request = ImportReservationRequest(
            ImportReservationRequestData(
                "reservation",
                ImportReservationRequestAttrs(
                    confirmationNumber,
                    lastName
                )
            )
        )
        return try {
            val information =
                client.kcsbaseApi.importReservation(request)
            val locations = getLocationData(list = information.included)
            val locationMap = locations.associateBy { it.id }
            val locationData = information.data.relationships.locations?.data
            // Only the first linked location is used. With no link or no matching included item,
            // the location stays null, and so does the location type below.
            val locationId = locationData?.firstOrNull()?.id
            val locationsData = locationId?.let { locationMap[it] }

            val locationTypes = getLocationTypes(information.included)
            val locationTypesMap = locationTypes.associateBy({ it.id }, { it })
            val locationType = locationsData?.relationships?.locationType?.data?.id
            val locationTypesData = locationType?.let { locationTypesMap[it] }

            val affiliates = getAffiliateData(information.included)
            val affiliateMap = affiliates.associateBy { it.id }
            // Unlike location, the affiliate is required. A null id throws NullPointerException
            // and an unknown id throws NoSuchElementException. Neither is a RetrofitError, so both
            // propagate out of invoke.
            val affiliateData = affiliateMap.getValue(information.data.relationships?.affiliate?.data?.id!!)

            val reservationWithDetails = client.createReservationWithDetails(
                location = locationsData,
                locationType = locationTypesData,
                reservation = information.data,
                affiliate = affiliateData
            )
            AllatroMobileSdkWithRx.ReservationImportResult.Success(reservationWithDetails = reservationWithDetails)
        } catch (throwable: Throwable) {
            // A RetrofitError without a response has a null status and is rethrown, like any
            // status other than 400 or 404.
            when (throwable) {
                is RetrofitError -> when (throwable.response?.status) {
                    400 -> AllatroMobileSdkWithRx.ReservationImportResult.LastNameNotMatch
                    404 -> AllatroMobileSdkWithRx.ReservationImportResult.NotFound
                    else -> throw throwable
                }
                else -> throw throwable
            }
        }
    }
}
