/*
 * Holds configuration values read from JSON and lets them travel between Android components. Gson
 * fills the mutable, nullable fields by matching each @SerializedName key, so any key absent from
 * the payload leaves its field null. To pass the object in an Intent or Bundle, writeToParcel
 * flattens the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR.createFromParcel, reads them back in that same order. toString lists every field for
 * debugging.
 */
package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import org.threeten.bp.LocalTime

/**
 * The empty primary constructor leaves every field at its null default. Gson can use it when
 * building instances, and the Parcel constructor calls it first before overwriting each field.
 */
class AffiliateConfiguration() : Parcelable {
    
    /**
     * Like most fields here, this is stored as raw text: this class does no parsing, validation or
     * list splitting, so callers interpret the value.
     */
    @SerializedName("accepted_credit_card_types")
    var acceptedCreditCardTypes: String? = null
        
        
    @SerializedName("pms_config")
    var pmsConfig: String? = null
        
        
    @SerializedName("pos_config")
    var posConfig: String? = null
        
        
    @SerializedName("sr_integration_config")
    var srIntegrationConfig: String? = null
        
        
    @SerializedName("room_controls_service_url")
    var roomControlsServiceUrl: String? = null
        
        
    @SerializedName("room_controls_config")
    var roomControlsConfig: String? = null
        
        
    @SerializedName("digital_key_config")
    var digitalKeyConfig: String? = null
        
        
    @SerializedName("wifi_credentials")
    var wifiCredentials: String? = null
        
        
    @SerializedName("tv_bundle")
    var tvBundle: String? = null
        
        
    @SerializedName("tablet_bundle")
    var tabletBundle: String? = null
        
        
    @SerializedName("mobile_bundle")
    var mobileBundle: String? = null
        
        
    @SerializedName("tablet_launcher_config")
    var tabletLauncherConfig: String? = null
        
        
    @SerializedName("tablet_launcher_config_all_apps")
    var tabletLauncherConfigAllApps: String? = null
        
        
    @SerializedName("surveymonkey_survey_hash")
    var surveymonkeySurveyHash: String? = null
        
        
    /**
     * Numeric-looking settings such as the volume levels are kept as strings. A caller converting
     * them must handle null and text that is not a number.
     */
    @SerializedName("tablet_volume_default")
    var tabletVolumeDefault: String? = null
        
        
    @SerializedName("tablet_volume_max")
    var tabletVolumeMax: String? = null
        
        
    /**
     * These three times are parcelled through writeValue and readValue instead of as strings, so
     * their type has to survive Parcel's generic value encoding.
     */
    @SerializedName("check_in_time")
    var checkInTime: LocalTime? = null
        
        
    @SerializedName("check_out_time")
    var checkOutTime: LocalTime? = null
        
        
    @SerializedName("echeckin_time_min")
    var echeckinTimeMin: LocalTime? = null
        
        
    @SerializedName("tablet_inactivity_timeout_minutes")
    var tabletInactivityTimeoutMinutes: String? = null
        
        
    /**
     * Flags like this one are strings, not Booleans, so whoever reads them must compare the text.
     * Null means the key was missing or null in the JSON, or the parcel carried null.
     */
    @SerializedName("precheckin_enabled")
    var precheckinEnabled: String? = null
        
        
    @SerializedName("echeckin_enabled")
    var echeckinEnabled: String? = null
        
        
    @SerializedName("expedited_checkin_enabled")
    var expeditedCheckinEnabled: String? = null
        
        
    @SerializedName("echeckout_enabled")
    var echeckoutEnabled: String? = null
        
        
    @SerializedName("gems_guest_service_enabled")
    var gemsGuestServiceEnabled: String? = null
        
        
    @SerializedName("tablet_conversational_ui_enabled")
    var tabletConversationalUiEnabled: String? = null
        
        
    @SerializedName("miracast_supported")
    var miracastSupported: String? = null
        
        
    @SerializedName("send_kernel_logs_enabled")
    var sendKernelLogsEnabled: String? = null
        
        
    @SerializedName("is_nevaya_enabled")
    var isNevayaEnabled: String? = null
        
        
    @SerializedName("nevaya_api_key")
    var nevayaApiKey: String? = null
        
        
    @SerializedName("adx_integration_enabled")
    var adxIntegrationEnabled: String? = null
        
        
    @SerializedName("terms_enabled")
    var termsEnabled: String? = null
        
        
    @SerializedName("location_router_enabled")
    var locationRouterEnabled: String? = null
        
        
    /**
     * Coordinates are kept as text as well. A caller needing numbers must parse both values and
     * handle either one being null on its own.
     */
    @SerializedName("latitude")
    var latitude: String? = null
        
        
    @SerializedName("longitude")
    var longitude: String? = null
        
        
    @SerializedName("use_metric_system")
    var useMetricSystem: String? = null
        
        
    @SerializedName("use_24h_time_format")
    var use24hTimeFormat: String? = null
        
        
    @SerializedName("sales_tax")
    var salesTax: String? = null
        
        
    @SerializedName("kilt_common_doors")
    var kiltCommonDoors: String? = null
        
        
    @SerializedName("language_tag")
    var languageTag: String? = null
        
        
    @SerializedName("icedroid_remote_settings_url")
    var icedroidRemoteSettingsUrl: String? = null
        
        
    @SerializedName("disable_auto_join_when_associated")
    var disableAutoJoinWhenAssociated: String? = null
        
        
    /**
     * Unlike the string flags above, ccOnFile and ccManualEntryEnabled are nullable Booleans with
     * three states: true, false, and null for not supplied.
     */
    @SerializedName("cc_on_file")
    var ccOnFile: Boolean? = null
        
        
    @SerializedName("cc_manual_entry_enabled")
    var ccManualEntryEnabled: Boolean? = null
        
        
    /**
     * This nested object is parcelled with writeParcelable and readParcelable, so its class must
     * itself be Parcelable and provide its own CREATOR.
     */
    @SerializedName("prerequisite_webview")
    var prerequisiteWebview: PrerequisitwebviewConfiguration? = null
        
        
    @SerializedName("tos_url")
    var tosUrl: String? = null
        
        

    /**
     * Builds a multi-line listing with one name="value" line per field, in the same order the
     * parcel methods use. A null field prints as null inside quotes, for example
     * checkInTime="null", which looks identical to the string "null". A time of 14:00 prints as
     * checkInTime="14:00".
     */
    override fun toString(): String {
        return "AffiliateConfiguration: {" +
                "\n  acceptedCreditCardTypes=\"$acceptedCreditCardTypes\"," +
                "\n  pmsConfig=\"$pmsConfig\"," +
                "\n  posConfig=\"$posConfig\"," +
                "\n  srIntegrationConfig=\"$srIntegrationConfig\"," +
                "\n  roomControlsServiceUrl=\"$roomControlsServiceUrl\"," +
                "\n  roomControlsConfig=\"$roomControlsConfig\"," +
                "\n  digitalKeyConfig=\"$digitalKeyConfig\"," +
                "\n  wifiCredentials=\"$wifiCredentials\"," +
                "\n  tvBundle=\"$tvBundle\"," +
                "\n  tabletBundle=\"$tabletBundle\"," +
                "\n  mobileBundle=\"$mobileBundle\"," +
                "\n  tabletLauncherConfig=\"$tabletLauncherConfig\"," +
                "\n  tabletLauncherConfigAllApps=\"$tabletLauncherConfigAllApps\"," +
                "\n  surveymonkeySurveyHash=\"$surveymonkeySurveyHash\"," +
                "\n  tabletVolumeDefault=\"$tabletVolumeDefault\"," +
                "\n  tabletVolumeMax=\"$tabletVolumeMax\"," +
                "\n  checkInTime=\"$checkInTime\"," +
                "\n  checkOutTime=\"$checkOutTime\"," +
                "\n  echeckinTimeMin=\"$echeckinTimeMin\"," +
                "\n  tabletInactivityTimeoutMinutes=\"$tabletInactivityTimeoutMinutes\"," +
                "\n  precheckinEnabled=\"$precheckinEnabled\"," +
                "\n  echeckinEnabled=\"$echeckinEnabled\"," +
                "\n  expeditedCheckinEnabled=\"$expeditedCheckinEnabled\"," +
                "\n  echeckoutEnabled=\"$echeckoutEnabled\"," +
                "\n  gemsGuestServiceEnabled=\"$gemsGuestServiceEnabled\"," +
                "\n  tabletConversationalUiEnabled=\"$tabletConversationalUiEnabled\"," +
                "\n  miracastSupported=\"$miracastSupported\"," +
                "\n  sendKernelLogsEnabled=\"$sendKernelLogsEnabled\"," +
                "\n  isNevayaEnabled=\"$isNevayaEnabled\"," +
                "\n  nevayaApiKey=\"$nevayaApiKey\"," +
                "\n  adxIntegrationEnabled=\"$adxIntegrationEnabled\"," +
                "\n  termsEnabled=\"$termsEnabled\"," +
                "\n  locationRouterEnabled=\"$locationRouterEnabled\"," +
                "\n  latitude=\"$latitude\"," +
                "\n  longitude=\"$longitude\"," +
                "\n  useMetricSystem=\"$useMetricSystem\"," +
                "\n  use24hTimeFormat=\"$use24hTimeFormat\"," +
                "\n  salesTax=\"$salesTax\"," +
                "\n  kiltCommonDoors=\"$kiltCommonDoors\"," +
                "\n  languageTag=\"$languageTag\"," +
                "\n  icedroidRemoteSettingsUrl=\"$icedroidRemoteSettingsUrl\"," +
                "\n  disableAutoJoinWhenAssociated=\"$disableAutoJoinWhenAssociated\"," +
                "\n  ccOnFile=\"$ccOnFile\"," +
                "\n  ccManualEntryEnabled=\"$ccManualEntryEnabled\"," +
                "\n  prerequisiteWebview=\"${prerequisiteWebview?.toString() ?: "null"}\"," +
                "\n  tosUrl=\"$tosUrl\"" +
                "\n}"
    }

    /**
     * Rebuilds an instance from a parcel produced by writeToParcel. Each read consumes the next
     * value, so this sequence must match writeToParcel field for field. Inserting, removing or
     * reordering a field on only one side shifts every later read, giving wrong values or a
     * ClassCastException on the typed casts.
     */
    constructor(source: Parcel) : this() {
        // readString returns null when a null string was written, so null fields stay null after
        // the round trip.
        acceptedCreditCardTypes = source.readString()
        pmsConfig = source.readString()
        posConfig = source.readString()
        srIntegrationConfig = source.readString()
        roomControlsServiceUrl = source.readString()
        roomControlsConfig = source.readString()
        digitalKeyConfig = source.readString()
        wifiCredentials = source.readString()
        tvBundle = source.readString()
        tabletBundle = source.readString()
        mobileBundle = source.readString()
        tabletLauncherConfig = source.readString()
        tabletLauncherConfigAllApps = source.readString()
        surveymonkeySurveyHash = source.readString()
        tabletVolumeDefault = source.readString()
        tabletVolumeMax = source.readString()
        // readValue first reads the type tag that writeValue stored, then the value. If the stream
        // is out of step, the cast to LocalTime? fails with ClassCastException.
        checkInTime = source.readValue(javaClass.classLoader) as LocalTime?
        checkOutTime = source.readValue(javaClass.classLoader) as LocalTime?
        echeckinTimeMin = source.readValue(javaClass.classLoader) as LocalTime?
        tabletInactivityTimeoutMinutes = source.readString()
        precheckinEnabled = source.readString()
        echeckinEnabled = source.readString()
        expeditedCheckinEnabled = source.readString()
        echeckoutEnabled = source.readString()
        gemsGuestServiceEnabled = source.readString()
        tabletConversationalUiEnabled = source.readString()
        miracastSupported = source.readString()
        sendKernelLogsEnabled = source.readString()
        isNevayaEnabled = source.readString()
        nevayaApiKey = source.readString()
        adxIntegrationEnabled = source.readString()
        termsEnabled = source.readString()
        locationRouterEnabled = source.readString()
        latitude = source.readString()
        longitude = source.readString()
        useMetricSystem = source.readString()
        use24hTimeFormat = source.readString()
        salesTax = source.readString()
        kiltCommonDoors = source.readString()
        languageTag = source.readString()
        icedroidRemoteSettingsUrl = source.readString()
        disableAutoJoinWhenAssociated = source.readString()
        // Booleans go through readValue so that null survives; a plain int or byte encoding could
        // not tell null from false.
        ccOnFile = source.readValue(javaClass.classLoader) as Boolean?
        ccManualEntryEnabled = source.readValue(javaClass.classLoader) as Boolean?
        prerequisiteWebview = source.readParcelable(javaClass.classLoader)
        tosUrl = source.readString()
    }

    /**
     * Returns 0 because nothing written here is a file descriptor, which is the only special
     * content this bitmask reports.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in the fixed order that the Parcel constructor reads them. The flags are
     * passed on only to the nested parcelable.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(acceptedCreditCardTypes)
        dest.writeString(pmsConfig)
        dest.writeString(posConfig)
        dest.writeString(srIntegrationConfig)
        dest.writeString(roomControlsServiceUrl)
        dest.writeString(roomControlsConfig)
        dest.writeString(digitalKeyConfig)
        dest.writeString(wifiCredentials)
        dest.writeString(tvBundle)
        dest.writeString(tabletBundle)
        dest.writeString(mobileBundle)
        dest.writeString(tabletLauncherConfig)
        dest.writeString(tabletLauncherConfigAllApps)
        dest.writeString(surveymonkeySurveyHash)
        dest.writeString(tabletVolumeDefault)
        dest.writeString(tabletVolumeMax)
        // writeValue prefixes a type tag, which lets readValue restore either the LocalTime object
        // or null.
        dest.writeValue(checkInTime)
        dest.writeValue(checkOutTime)
        dest.writeValue(echeckinTimeMin)
        dest.writeString(tabletInactivityTimeoutMinutes)
        dest.writeString(precheckinEnabled)
        dest.writeString(echeckinEnabled)
        dest.writeString(expeditedCheckinEnabled)
        dest.writeString(echeckoutEnabled)
        dest.writeString(gemsGuestServiceEnabled)
        dest.writeString(tabletConversationalUiEnabled)
        dest.writeString(miracastSupported)
        dest.writeString(sendKernelLogsEnabled)
        dest.writeString(isNevayaEnabled)
        dest.writeString(nevayaApiKey)
        dest.writeString(adxIntegrationEnabled)
        dest.writeString(termsEnabled)
        dest.writeString(locationRouterEnabled)
        dest.writeString(latitude)
        dest.writeString(longitude)
        dest.writeString(useMetricSystem)
        dest.writeString(use24hTimeFormat)
        dest.writeString(salesTax)
        dest.writeString(kiltCommonDoors)
        dest.writeString(languageTag)
        dest.writeString(icedroidRemoteSettingsUrl)
        dest.writeString(disableAutoJoinWhenAssociated)
        // Using writeValue rather than a primitive write keeps the null case distinct from false.
        dest.writeValue(ccOnFile)
        dest.writeValue(ccManualEntryEnabled)
        // The flags are forwarded so the nested object sees the same write context, such as
        // PARCELABLE_WRITE_RETURN_VALUE.
        dest.writeParcelable(prerequisiteWebview, flags)
        dest.writeString(tosUrl)
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's
     * Parcelable machinery looks up when unparcelling AffiliateConfiguration, whether alone or
     * inside arrays and lists.
     */
    companion object CREATOR : Parcelable.Creator<AffiliateConfiguration> {
        /**
         * Delegates to the Parcel constructor, so the read order lives in one place.
         */
        override fun createFromParcel(parcel: Parcel): AffiliateConfiguration {
            return AffiliateConfiguration(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null; a size of 3 gives [null,
         * null, null]. The caller fills the slots afterwards.
         */
        override fun newArray(size: Int): Array<AffiliateConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
