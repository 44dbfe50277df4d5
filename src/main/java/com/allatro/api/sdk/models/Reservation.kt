/*
 * Holds a reservation's attributes as Gson fields keyed by snake_case JSON names, and moves them
 * across Android Parcels. writeToParcel and the Parcel constructor handle the same 31 fields in
 * the same order, matched by position only. Any field that is added, removed or moved must change
 * in both places, or every later read lands on the wrong value. Enums travel as ordinals with -1
 * for null, Instants and nullable Booleans go through writeValue/readValue, and strings go through
 * writeString/readString. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.HashMap

import org.threeten.bp.Instant

/**
 * Reservation resource
 */
class Reservation() : Parcelable {
    
    @SerializedName("state")
    var state: ReservationState? = null

    /**
     * Gson accepts either "external_state" or "pms_state" when reading JSON, but always writes
     * "external_state".
     */
    @SerializedName(value = "external_state", alternate = ["pms_state"])
    var externalState: String? = null

    @SerializedName("external_id")
    var externalId: String? = null

    @SerializedName("created_at")
    var createdAt: Instant? = null

    @SerializedName("modified_at")
    var modifiedAt: Instant? = null

    @SerializedName("external_modified_date")
    var externalModifiedDate: Instant? = null

    @SerializedName("checkin_date")
    var checkinDate: Instant? = null

    @SerializedName("checkout_date")
    var checkoutDate: Instant? = null

    @SerializedName("confirmation_id")
    var confirmationId: String? = null

    @SerializedName("loyalty_program")
    var loyaltyProgram: String? = null

    @SerializedName("loyalty_number")
    var loyaltyNumber: String? = null

    @SerializedName("first_name")
    var firstName: String? = null

    @SerializedName("last_name")
    var lastName: String? = null

    @SerializedName("middle_name")
    var middleName: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("phone")
    var phone: String? = null

    @SerializedName("address")
    var address: String? = null

    @SerializedName("postal_code")
    var postalCode: String? = null

    @SerializedName("company")
    var company: String? = null

    @SerializedName("salutation")
    var salutation: String? = null

    @SerializedName("block_code")
    var blockCode: String? = null

    @SerializedName("check_in_oauth_app_id")
    var checkInOauthAppId: String? = null

    @SerializedName("check_out_oauth_app_id")
    var checkOutOauthAppId: String? = null

    @SerializedName("check_in_source_type")
    var checkInSourceType: ReservationUpdateSourceType? = null

    @SerializedName("check_out_source_type")
    var checkOutSourceType: ReservationUpdateSourceType? = null

    @SerializedName("digital_key_disabled")
    var digitalKeyDisabled: Boolean? = null

    @SerializedName("vip")
    var vip: Boolean? = null

    /**
     * Each meta field maps a name to a Boolean flag. It is parcelled with writeMap and read back
     * into a new HashMap.
     */
    @SerializedName("meta_fields")
    var metaFields: Map<String, Boolean>? = null

    @SerializedName("identity_verification_provider")
    var identityVerificationProvider: String? = null

    /**
     * Unlike the date fields, this is a String rather than an Instant, so the timestamp text is
     * kept as received and parcelled as a plain string.
     */
    @SerializedName("identity_verification_passed_timestamp")
    var identityVerificationPassedTimestamp: String? = null

    @SerializedName("is_id_verified")
    var isIdVerified: Boolean? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering any line here
     * without the matching write shifts every following field.
     */
    constructor(parcel: Parcel) : this() {
        // The enum comes back from its ordinal. For example, -1 gives null, and 2 gives
        // ReservationState.values()[2]. Reordering or inserting enum constants changes which state
        // an ordinal maps to.
        state = parcel.readInt().let { if (it != -1) ReservationState.values()[it] else null }
        externalState = parcel.readString()
        externalId = parcel.readString()
        // Instants were written with writeValue, so readValue returns a nullable object that is
        // cast back. Null round-trips as null.
        createdAt = parcel.readValue(Instant::class.java.classLoader) as Instant?
        modifiedAt = parcel.readValue(Instant::class.java.classLoader) as Instant?
        externalModifiedDate = parcel.readValue(Instant::class.java.classLoader) as Instant?
        checkinDate = parcel.readValue(Instant::class.java.classLoader) as Instant?
        checkoutDate = parcel.readValue(Instant::class.java.classLoader) as Instant?
        confirmationId = parcel.readString()
        loyaltyProgram = parcel.readString()
        loyaltyNumber = parcel.readString()
        firstName = parcel.readString()
        lastName = parcel.readString()
        middleName = parcel.readString()
        email = parcel.readString()
        phone = parcel.readString()
        address = parcel.readString()
        postalCode = parcel.readString()
        company = parcel.readString()
        salutation = parcel.readString()
        blockCode = parcel.readString()
        checkInOauthAppId = parcel.readString()
        checkOutOauthAppId = parcel.readString()
        // Check-in and check-out source types use the same ordinal scheme as state, read in
        // check-in then check-out order.
        checkInSourceType = parcel.readInt().let { if (it != -1) ReservationUpdateSourceType.values()[it] else null }
        checkOutSourceType = parcel.readInt().let { if (it != -1) ReservationUpdateSourceType.values()[it] else null }
        // Nullable Booleans go through readValue, so null, true and false are all kept, whereas
        // readInt or readByte could not encode null.
        digitalKeyDisabled = parcel.readValue(Boolean::class.java.classLoader) as Boolean?
        vip = parcel.readValue(Boolean::class.java.classLoader) as Boolean?
        metaFields = HashMap<String, Boolean>().apply { parcel.readMap(this, Boolean::class.java.classLoader) }
        identityVerificationProvider = parcel.readString()
        identityVerificationPassedTimestamp = parcel.readString()
        isIdVerified = parcel.readValue(Boolean::class.java.classLoader) as Boolean?
    }

    /**
     * Builds a multi-line debug string of every field. String concatenation renders null fields as
     * the text null.
     */
    override fun toString(): String {
        return "Reservation: {\n" +
               "  state=\"" + state + "\",\n" +
               "  externalState=\"" + externalState + "\",\n" +
               "  externalId=\"" + externalId + "\",\n" +
               "  createdAt=\"" + createdAt + "\",\n" +
               "  modifiedAt=\"" + modifiedAt + "\",\n" +
               "  externalModifiedDate=\"" + externalModifiedDate + "\",\n" +
               "  checkinDate=\"" + checkinDate + "\",\n" +
               "  checkoutDate=\"" + checkoutDate + "\",\n" +
               "  confirmationId=\"" + confirmationId + "\",\n" +
               "  loyaltyProgram=\"" + loyaltyProgram + "\",\n" +
               "  loyaltyNumber=\"" + loyaltyNumber + "\",\n" +
               "  firstName=\"" + firstName + "\",\n" +
               "  lastName=\"" + lastName + "\",\n" +
               "  middleName=\"" + middleName + "\",\n" +
               "  email=\"" + email + "\",\n" +
               "  phone=\"" + phone + "\",\n" +
               "  address=\"" + address + "\",\n" +
               "  postalCode=\"" + postalCode + "\",\n" +
               "  company=\"" + company + "\",\n" +
               "  salutation=\"" + salutation + "\",\n" +
               "  blockCode=\"" + blockCode + "\",\n" +
               "  checkInOauthAppId=\"" + checkInOauthAppId + "\",\n" +
               "  checkOutOauthAppId=\"" + checkOutOauthAppId + "\",\n" +
               "  checkInSourceType=\"" + checkInSourceType + "\",\n" +
               "  checkOutSourceType=\"" + checkOutSourceType + "\",\n" +
               "  digitalKeyDisabled=\"" + digitalKeyDisabled + "\",\n" +
               "  vip=\"" + vip + "\",\n" +
               "  metaFields=\"" + (metaFields?.toString() ?: "null") + "\",\n" +
               "  identityVerificationProvider=\"" + identityVerificationProvider + "\",\n" +
               "  identityVerificationPassedTimestamp=\"" + identityVerificationPassedTimestamp + "\",\n" +
               "  isIdVerified=\"" + isIdVerified + "\"\n" +
               "}"
    }

    /**
     * Writes fields in the order the Parcel constructor reads them, which keeps the two methods in
     * lockstep.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null state is written as -1 so the reader can tell it apart from ordinal 0.
        parcel.writeInt(state?.ordinal ?: -1)
        parcel.writeString(externalState)
        parcel.writeString(externalId)
        parcel.writeValue(createdAt)
        parcel.writeValue(modifiedAt)
        parcel.writeValue(externalModifiedDate)
        parcel.writeValue(checkinDate)
        parcel.writeValue(checkoutDate)
        parcel.writeString(confirmationId)
        parcel.writeString(loyaltyProgram)
        parcel.writeString(loyaltyNumber)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(middleName)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeString(address)
        parcel.writeString(postalCode)
        parcel.writeString(company)
        parcel.writeString(salutation)
        parcel.writeString(blockCode)
        parcel.writeString(checkInOauthAppId)
        parcel.writeString(checkOutOauthAppId)
        // Both source types use the same -1 null sentinel and must stay in this order.
        parcel.writeInt(checkInSourceType?.ordinal ?: -1)
        parcel.writeInt(checkOutSourceType?.ordinal ?: -1)
        parcel.writeValue(digitalKeyDisabled)
        parcel.writeValue(vip)
        // Written as a map so the constructor's readMap can rebuild it.
        parcel.writeMap(metaFields)
        parcel.writeString(identityVerificationProvider)
        parcel.writeString(identityVerificationPassedTimestamp)
        parcel.writeValue(isIdVerified)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable machinery finds it. createFromParcel delegates to the
     * Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<Reservation> {
        override fun createFromParcel(parcel: Parcel): Reservation {
            return Reservation(parcel)
        }

        override fun newArray(size: Int): Array<Reservation?> {
            return arrayOfNulls(size)
        }
    }
}
