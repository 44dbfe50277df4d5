/*
 * Round-trips a parsed reservation through an Android Parcel. Gson builds the details and a
 * separate affiliate from JSON, and the affiliate is set as the included array. The restored copy
 * is then compared by its string form and by nested fields, including the polymorphic included
 * element.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReservationParcelTest {

    private val gson = Gson()

    @Test
    fun reservationWithDetailsSurvivesAParcel() {
        val details = gson.fromJson(
            """{"data": {"type": "reservation", "id": "r-1",
                 "attributes": {"state": "checked_in", "external_id": "EXT-1", "confirmation_id": "C-77",
                                "loyalty_number": "L-5",
                                "meta_fields": {"late_checkout": true}},
                 "relationships": {"affiliate": {"data": {"type": "affiliate", "id": "a-1"}}},
                 "meta": {"folio_details_url": "http://127.0.0.1/folio/r-1", "can_check_in": true}},
                "links": {"self": "http://127.0.0.1/reservations/r-1"},
                "meta": {"count": 1},
                "errors": [{"status": "409", "title": "late"}]}""",
            ReservationDetailsWithGenericInformation::class.java
        )
        val affiliate = gson.fromJson(
            """{"type": "affiliate", "id": "a-1", "attributes": {"name": "Harbour Hotel", "short_name": "HH"}}""",
            AffiliateData::class.java
        )
        // included is set after parsing, so the parcel must carry an element whose type is
        // AffiliateData.
        details.included = arrayOf(affiliate)

        val parcel = Parcel.obtain()
        details.writeToParcel(parcel, 0)
        // Rewinds to the start; without this, reading would begin after the written bytes.
        parcel.setDataPosition(0)
        val back = ReservationDetailsWithGenericInformation.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        // Compares everything the string form shows. The asserts after it pin values from data,
        // included, meta, relationships and errors.
        assertEquals(details.toString(), back.toString())
        assertEquals("r-1", back.data.id)
        assertEquals("reservation", back.data.type)
        assertEquals("C-77", back.data.attributes?.confirmationId)
        // The cast fails unless the element comes back as AffiliateData.
        val backAffiliate = back.included!![0] as AffiliateData
        assertEquals("a-1", backAffiliate.id)
        assertEquals("Harbour Hotel", backAffiliate.attributes?.name)
        assertEquals(1, back.meta?.count)
        assertEquals("a-1", back.data.relationships.affiliate?.data?.id)
        assertEquals(1, back.errors!!.size)
    }
}
