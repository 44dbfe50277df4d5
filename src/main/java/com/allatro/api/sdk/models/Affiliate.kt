package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import org.threeten.bp.Instant
import org.threeten.bp.LocalTime

/**
 * Details about a property.
 *
 * @property createdAt Instant the property was first created
 * @property modifiedAt Instant the property was last modified
 * @property name Name of the property
 * @property shortName Short version of the property's name
 * @property timezone Time zone that the property operates in
 * @property config Configuration for the property
 * @property idVerificationConfig ID verification settings for the property
 * @property address1 First line of the property's address
 * @property address2 Second line of the property's address
 * @property city City of the property's address
 * @property postalCode Postal code of the property's address
 * @property country Country portion of the property's address
 * @property province Province portion of the property's address
 * @property region Region of the property
 * @property website URL of property's website
 * @property phone Phone number of the property
 * @property fax Fax number of the property
 * @property geofenceRadiusM Radius of the geofence, in meters
 * @property installDate Install date at this property
 * @property commencementDate Commencement date at this property
 * @property contractEndDate Contract end date for this property
 * @property hotelType Hotel type of this property
 * @property allatroSelect Select flag of this property
 * @property dining Flag to tell if Dining is enabled for this property
 * @property isLive Flag to tell if the property is live
 * @property isEnabled Flag to tell if this property is enabled
 * @property emailImporterEnabled Flag to tell if the email importer is enabled for this property
 * @property accountCode Account code of the property
 * @property autoCheckOutEnabled Flag to tell if auto-check-out is enabled or disabled for bookings at this property
 * @property autoCheckOutTime Time that auto-checkout will run
 * @property autoCancelEnabled Flag to tell if auto-cancellation is enabled or disabled for bookings at this property
 * @property autoCancelTime Time that auto-cancellation will run
 * @property prerequisiteWebview Prerequisite WebView for this property
 */
class Affiliate() : Parcelable {
  @SerializedName("created_at") var createdAt: Instant? = null
  @SerializedName("modified_at") var modifiedAt: Instant? = null
  @SerializedName("name") var name: String? = null
  @SerializedName("short_name") var shortName: String? = null
  @SerializedName("timezone") var timezone: String? = null
  @SerializedName("config") var config: AffiliateConfiguration? = null
  @SerializedName("id_verification_config") var idVerificationConfig: IdVerificationConfiguration? = null
  @SerializedName("address_1") var address1: String? = null
  @SerializedName("address_2") var address2: String? = null
  @SerializedName("city") var city: String? = null
  @SerializedName("postal_code") var postalCode: String? = null
  @SerializedName("country") var country: String? = null
  @SerializedName("province") var province: String? = null
  @SerializedName("region") var region: String? = null
  @SerializedName("website") var website: String? = null
  @SerializedName("phone") var phone: String? = null
  @SerializedName("fax") var fax: String? = null
  @SerializedName("geofence_radius_m") var geofenceRadiusM: Float? = null
  @SerializedName("install_date") var installDate: String? = null
  @SerializedName("commencement_date") var commencementDate: String? = null
  @SerializedName("contract_end_date") var contractEndDate: String? = null
  @SerializedName("hotel_type") var hotelType: String? = null
  @SerializedName("allatro_select") var allatroSelect: Boolean? = null
  @SerializedName("dining") var dining: Boolean? = null
  @SerializedName("is_live") var isLive: Boolean? = null
  @SerializedName("is_enabled") var isEnabled: Boolean? = null
  @SerializedName("email_importer_enabled") var emailImporterEnabled: Boolean? = null
  @SerializedName("account_code") var accountCode: String? = null
  @SerializedName("auto_check_out_enabled") var autoCheckOutEnabled: Boolean? = null
  @SerializedName("auto_check_out_time") var autoCheckOutTime: LocalTime? = null
  @SerializedName("auto_cancel_enabled") var autoCancelEnabled: Boolean? = null
  @SerializedName("auto_cancel_time") var autoCancelTime: LocalTime? = null

  @SerializedName("prerequisite_webview")
  var prerequisiteWebview: String? = null

  /**
   * Fields are read back in exactly the order writeToParcel writes them, since a Parcel carries no
   * field names. Adding, removing or reordering a field on one side only shifts every later read
   * onto the wrong bytes.
   */
  constructor(source: Parcel) : this() {
    // readValue returns null when writeValue was given null, so the nullable casts hold for absent
    // values. Instant and LocalTime are not basic Parcel types, so writeValue falls back to Java
    // serialization for them.
    createdAt = source.readValue(javaClass.classLoader) as Instant?
    modifiedAt = source.readValue(javaClass.classLoader) as Instant?
    name = source.readString()
    shortName = source.readString()
    timezone = source.readString()
    // readParcelable takes the class loader so it can resolve the concrete class named in the
    // parcel. It returns null when writeParcelable was given null.
    config = source.readParcelable(javaClass.classLoader)
    idVerificationConfig =
      source.readParcelable(javaClass.classLoader)
    address1 = source.readString()
    address2 = source.readString()
    city = source.readString()
    postalCode = source.readString()
    country = source.readString()
    province = source.readString()
    region = source.readString()
    website = source.readString()
    phone = source.readString()
    fax = source.readString()
    // The radius goes through writeValue/readValue and not writeFloat/readFloat, so a null radius
    // survives the round trip.
    geofenceRadiusM = source.readValue(javaClass.classLoader) as Float?
    installDate = source.readString()
    commencementDate = source.readString()
    contractEndDate = source.readString()
    hotelType = source.readString()
    // The Boolean flags use readValue because a plain boolean read would turn a missing flag into
    // false.
    allatroSelect = source.readValue(javaClass.classLoader) as Boolean?
    dining = source.readValue(javaClass.classLoader) as Boolean?
    isLive = source.readValue(javaClass.classLoader) as Boolean?
    isEnabled = source.readValue(javaClass.classLoader) as Boolean?
    emailImporterEnabled = source.readValue(javaClass.classLoader) as Boolean?
    accountCode = source.readString()
    // The auto-check-out flag and its time are independent fields, so either one can be null
    // without the other.
    autoCheckOutEnabled = source.readValue(javaClass.classLoader) as Boolean?
    autoCheckOutTime = source.readValue(javaClass.classLoader) as LocalTime?

    autoCancelEnabled = source.readValue(javaClass.classLoader) as Boolean?
    autoCancelTime = source.readValue(javaClass.classLoader) as LocalTime?

    prerequisiteWebview = source.readString()
  }

  /**
   * Every value is wrapped in quotes, including null, so a null field prints as "null" in quotes,
   * the same as a field whose text is "null".
   */
  override fun toString(): String {
    val stringBuilder = StringBuilder()
    stringBuilder.append("Affiliate: {")
    stringBuilder.append("\n  createdAt=\"").append(createdAt).append("\"")
    stringBuilder.append(",\n  modifiedAt=\"").append(modifiedAt).append("\"")
    stringBuilder.append(",\n  name=\"").append(name).append("\"")
    stringBuilder.append(",\n  shortName=\"").append(shortName).append("\"")
    stringBuilder.append(",\n  timezone=\"").append(timezone).append("\"")
    // StringBuilder.append(Any?) already writes "null" for a null reference, so this branch gives
    // the same output as appending config directly.
    stringBuilder.append(",\n  config=\"").append(if (config != null) config.toString() else "null").append("\"")
    stringBuilder.append(",\n  idVerificationConfig=\"")
      .append(if (idVerificationConfig != null) idVerificationConfig.toString() else "null")
      .append("\"")
    stringBuilder.append(",\n  address1=\"").append(address1).append("\"")
    stringBuilder.append(",\n  address2=\"").append(address2).append("\"")
    stringBuilder.append(",\n  city=\"").append(city).append("\"")
    stringBuilder.append(",\n  postalCode=\"").append(postalCode).append("\"")
    stringBuilder.append(",\n  country=\"").append(country).append("\"")
    stringBuilder.append(",\n  province=\"").append(province).append("\"")
    stringBuilder.append(",\n  region=\"").append(region).append("\"")
    stringBuilder.append(",\n  website=\"").append(website).append("\"")
    stringBuilder.append(",\n  phone=\"").append(phone).append("\"")
    stringBuilder.append(",\n  fax=\"").append(fax).append("\"")
    stringBuilder.append(",\n  geofenceRadiusM=\"").append(geofenceRadiusM).append("\"")
    stringBuilder.append(",\n  installDate=\"").append(installDate).append("\"")
    stringBuilder.append(",\n  commencementDate=\"").append(commencementDate).append("\"")
    stringBuilder.append(",\n  contractEndDate=\"").append(contractEndDate).append("\"")
    stringBuilder.append(",\n  hotelType=\"").append(hotelType).append("\"")
    stringBuilder.append(",\n  allatroSelect=\"").append(allatroSelect).append("\"")
    stringBuilder.append(",\n  dining=\"").append(dining).append("\"")
    stringBuilder.append(",\n  isLive=\"").append(isLive).append("\"")
    stringBuilder.append(",\n  isEnabled=\"").append(isEnabled).append("\"")
    stringBuilder.append(",\n  emailImporterEnabled=\"").append(emailImporterEnabled).append("\"")
    stringBuilder.append(",\n  accountCode=\"").append(accountCode).append("\"")
    stringBuilder.append(",\n  autoCheckOutEnabled=\"").append(autoCheckOutEnabled).append("\"")
    stringBuilder.append(",\n  autoCheckOutTime=\"").append(autoCheckOutTime).append("\"")
    stringBuilder.append(",\n  autoCancelEnabled=\"").append(autoCancelEnabled).append("\"")
    stringBuilder.append(",\n  autoCancelTime=\"").append(autoCancelTime).append("\"")
    stringBuilder.append(",\n  prerequisiteWebview=\"").append(prerequisiteWebview).append("\"")
    stringBuilder.append("\n}")
    return stringBuilder.toString()
  }

  /* parcelable interface */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    // This write order is the wire format that the Parcel constructor reads back. The two must
    // change together.
    dest.writeValue(this.createdAt)
    dest.writeValue(this.modifiedAt)
    dest.writeString(this.name)
    dest.writeString(this.shortName)
    dest.writeString(this.timezone)
    // flags is passed through to the nested Parcelables so that write options such as
    // PARCELABLE_WRITE_RETURN_VALUE reach them as well.
    dest.writeParcelable(this.config, flags)
    dest.writeParcelable(this.idVerificationConfig, flags)
    dest.writeString(this.address1)
    dest.writeString(this.address2)
    dest.writeString(this.city)
    dest.writeString(this.postalCode)
    dest.writeString(this.country)
    dest.writeString(this.province)
    dest.writeString(this.region)
    dest.writeString(this.website)
    dest.writeString(this.phone)
    dest.writeString(this.fax)
    // writeValue writes a type tag before the value, so the Parcel constructor must use readValue
    // here and not readFloat.
    dest.writeValue(this.geofenceRadiusM)
    dest.writeString(this.installDate)
    dest.writeString(this.commencementDate)
    dest.writeString(this.contractEndDate)
    dest.writeString(this.hotelType)
    dest.writeValue(this.allatroSelect)
    dest.writeValue(this.dining)
    dest.writeValue(this.isLive)
    dest.writeValue(this.isEnabled)
    dest.writeValue(this.emailImporterEnabled)
    dest.writeString(this.accountCode)
    dest.writeValue(this.autoCheckOutEnabled)
    // writeValue serializes LocalTime as a Serializable, which is slower and larger than the
    // primitive writes used for the string fields.
    dest.writeValue(this.autoCheckOutTime)
    dest.writeValue(this.autoCancelEnabled)
    dest.writeValue(this.autoCancelTime)
    dest.writeString(this.prerequisiteWebview)
  }

  /**
   * Returns 0 because no field holds a file descriptor.
   */
  override fun describeContents(): Int {
    return 0
  }

  /**
   * The companion object is named CREATOR because Android looks up a static field of that exact
   * name to rebuild a Parcelable from a Parcel.
   */
  companion object CREATOR : Parcelable.Creator<Affiliate> {
    override fun createFromParcel(parcel: Parcel): Affiliate {
      return Affiliate(parcel)
    }

    /**
     * Array slots start as null. The platform fills them through createFromParcel when it
     * unparcels a typed array.
     */
    override fun newArray(size: Int): Array<Affiliate?> {
      return arrayOfNulls(size)
    }
  }
}
