package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import org.threeten.bp.Instant

/**
 * A location can represent anything that is a place with an owner, from users, offices, rooms, desks, events, gates, etc.
 *
 * @property name The name of a location.
 * @property description A description of a location.
 * @property externalId A pms external_id for a location.
 * @property floorNumber The floor `location_kind` is on.
 * @property phoneNumber The phone number of a location.
 * @property maxOccupancy Maximum occupancy allowed in a location at any time.
 * @property latitude The latitude of the location if geospatial information is available.
 * @property longitude The longitude of the location if geospatial information is available.
 * @property altitudeM Altitude associated with the location, in meters.
 * @property radiusM Geospatial radius associated with this location, expressed in meters.
 * @property isSmokingAllowed The smoking/vaping restriction for this location.
 * @property isHidden The hidden status of a location.
 * @property isOccupied The occupancy status of a resource.
 * @property isLocked The lock status of a resource.
 * @property locationStatus The current state of a transitionable resource, such as a location.
 * @property housekeepingStatus The current housekeeping status of the location.
 * @property guestServiceStatus The current guest service status of the location.
 * @property lockType The type of lock installed at a location.
 * @property createdAt Optional datetime the resource was created wth respect to ISO 8601 and RFC 3339.
 * @property modifiedAt Optional datetime the resource was modified wth respect to ISO 8601 and RFC 3339.
 */
class Location() : Parcelable {

    @SerializedName("name")
    var name: String? = null

    @SerializedName("description")
    var description: String? = null

    /**
     * Gson also fills this from a "pms_name" key; if both keys appear in one payload, Gson rejects
     * it as a duplicate field.
     */
    @SerializedName("external_id", alternate = ["pms_name"])
    var externalId: String? = null

    @SerializedName("floor_number")
    var floorNumber: String? = null

    @SerializedName("phone_number")
    var phoneNumber: String? = null

    @SerializedName("max_occupancy")
    var maxOccupancy: Int? = null

    @SerializedName("latitude")
    var latitude: Double? = null

    @SerializedName("longitude")
    var longitude: Double? = null

    @SerializedName("altitude_m")
    var altitudeM: Float? = null

    @SerializedName("radius_m")
    var radiusM: Float? = null

    @SerializedName("is_smoking_allowed")
    var isSmokingAllowed: Boolean? = null

    @SerializedName("is_hidden")
    var isHidden: Boolean? = null

    @SerializedName("is_occupied")
    var isOccupied: Boolean? = null

    @SerializedName("is_locked")
    var isLocked: Boolean? = null

    @SerializedName("location_status")
    var locationStatus: LocationStatus? = null

    @SerializedName("housekeeping_status")
    var housekeepingStatus: HousekeepingStatus? = null

    @SerializedName("guest_service_status")
    var guestServiceStatus: GuestServiceStatus? = null

    @SerializedName("lock_type")
    var lockType: LockType? = null

    @SerializedName("created_at")
    var createdAt: Instant? = null

    @SerializedName("modified_at")
    var modifiedAt: Instant? = null

    @SerializedName("affiliate")
    var affiliate: Entity? = null

    @SerializedName("location_type")
    var locationType: Entity? = null

    /**
     * Fields are read in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field on one side only shifts every later read onto the wrong value.
     */
    constructor(source: Parcel) : this() {
        name = source.readString()
        description = source.readString()
        externalId = source.readString()
        floorNumber = source.readString()
        phoneNumber = source.readString()
        // readValue keeps nulls that readInt or readDouble could not, so the optional numbers and
        // flags come back null rather than zero or false.
        maxOccupancy = source.readValue(javaClass.classLoader) as Int?
        latitude = source.readValue(javaClass.classLoader) as Double?
        longitude = source.readValue(javaClass.classLoader) as Double?
        altitudeM = source.readValue(javaClass.classLoader) as Float?
        radiusM = source.readValue(javaClass.classLoader) as Float?
        isSmokingAllowed = source.readValue(javaClass.classLoader) as Boolean?
        isHidden = source.readValue(javaClass.classLoader) as Boolean?
        isOccupied = source.readValue(javaClass.classLoader) as Boolean?
        isLocked = source.readValue(javaClass.classLoader) as Boolean?
        // Enums are stored by ordinal, -1 stands for null
        locationStatus = source.readInt().let { if (it != -1) LocationStatus.values()[it] else null }
        housekeepingStatus = source.readInt().let { if (it != -1) HousekeepingStatus.values()[it] else null }
        guestServiceStatus = source.readInt().let { if (it != -1) GuestServiceStatus.values()[it] else null }
        lockType = source.readInt().let { if (it != -1) LockType.values()[it] else null }
        // Instant has no dedicated Parcel support, so it goes through readValue and needs to be
        // Serializable to survive the round trip.
        createdAt = source.readValue(javaClass.classLoader) as Instant?
        modifiedAt = source.readValue(javaClass.classLoader) as Instant?
        affiliate = source.readParcelable<Entity?>(javaClass.classLoader)
        locationType = source.readParcelable<Entity?>(javaClass.classLoader)
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    override fun describeContents() = 0

    /**
     * Mirrors the Parcel constructor field for field; any change here needs the same change there.
     */
    override fun writeToParcel(dest: Parcel, options: Int) {
        dest.writeString(name)
        dest.writeString(description)
        dest.writeString(externalId)
        dest.writeString(floorNumber)
        dest.writeString(phoneNumber)
        dest.writeValue(maxOccupancy)
        dest.writeValue(latitude)
        dest.writeValue(longitude)
        dest.writeValue(altitudeM)
        dest.writeValue(radiusM)
        dest.writeValue(isSmokingAllowed)
        dest.writeValue(isHidden)
        dest.writeValue(isOccupied)
        dest.writeValue(isLocked)
        // An ordinal only holds while the enum's constant order stays the same on both ends;
        // inserting a constant before others changes every later ordinal, and a stored value of 3
        // then decodes as a different status.
        dest.writeInt(locationStatus?.ordinal ?: -1)
        dest.writeInt(housekeepingStatus?.ordinal ?: -1)
        dest.writeInt(guestServiceStatus?.ordinal ?: -1)
        dest.writeInt(lockType?.ordinal ?: -1)
        dest.writeValue(createdAt)
        dest.writeValue(modifiedAt)
        dest.writeParcelable(affiliate, options)
        dest.writeParcelable(locationType, options)
    }

    /**
     * A null field prints as the text "null" in quotes, so it cannot be told apart from a string
     * whose value is "null".
     */
    override fun toString(): String = "Location: {\n" +
            "  name=\"$name\",\n" +
            "  description=\"$description\",\n" +
            "  externalId=\"$externalId\",\n" +
            "  floorNumber=\"$floorNumber\",\n" +
            "  phoneNumber=\"$phoneNumber\",\n" +
            "  maxOccupancy=\"$maxOccupancy\",\n" +
            "  latitude=\"$latitude\",\n" +
            "  longitude=\"$longitude\",\n" +
            "  altitudeM=\"$altitudeM\",\n" +
            "  radiusM=\"$radiusM\",\n" +
            "  isSmokingAllowed=\"$isSmokingAllowed\",\n" +
            "  isHidden=\"$isHidden\",\n" +
            "  isOccupied=\"$isOccupied\",\n" +
            "  isLocked=\"$isLocked\",\n" +
            "  locationStatus=\"$locationStatus\",\n" +
            "  housekeepingStatus=\"$housekeepingStatus\",\n" +
            "  guestServiceStatus=\"$guestServiceStatus\",\n" +
            "  lockType=\"$lockType\",\n" +
            "  createdAt=\"$createdAt\",\n" +
            "  modifiedAt=\"$modifiedAt\",\n" +
            "  affiliate=\"${affiliate?.toString() ?: "null"}\",\n" +
            "  locationType=\"${locationType?.toString() ?: "null"}\"\n" +
            "}"

    /**
     * Android looks up this CREATOR field by name when it rebuilds a Location from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<Location> {
        override fun createFromParcel(parcel: Parcel): Location = Location(parcel)

        override fun newArray(size: Int): Array<Location?> = arrayOfNulls(size)
    }
}
