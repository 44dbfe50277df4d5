package com.allatro.api.sdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The no-argument constructor leaves booleans false and every nullable field null until set.
 */
class IdVerificationConfiguration() : Parcelable {

    /* set to true to enable id verification */
    @SerializedName("enabled")
    var enabled: Boolean = false

    /**
     * Null provider is parcelled as -1 rather than an ordinal.
     */
    @SerializedName("provider")
    var provider: IdVerificationProvider? = null

    /* strategy for comparing names from the id with names from the booking during id verification */
    @SerializedName("name_match_mode")
    var nameMatchMode: kotlin.String? = null

    /**
     * Read as a whole-number threshold next to nameMatchMode.
     */
    @SerializedName("name_match_minimum_fuzzy_score")
    var nameMatchMinimumFuzzyScore: kotlin.Int? = null

    /* minimum age requirement */
    @SerializedName("minimum_age_requirement")
    var minimumAgeRequirement: kotlin.Int? = null

    /* set to true to send the id data to the pms */
    @SerializedName("send_id_data_to_pms")
    var sendIdDataToPms: Boolean = false

    /* set to true to store the sensitive information received during id verification */
    @SerializedName("enable_storage")
    var enableStorage: Boolean = false

    /* time between a successful verification and the next attempt to verify */
    @SerializedName("validity_period")
    var validityPeriod: kotlin.Int? = null

    /* minimum score that will result in a successful verification */
    @SerializedName("incode_minimum_passing_overall_score")
    var incodeMinimumPassingOverallScore: kotlin.Float? = null

    /* override incode account and use this api key when contacting incode */
    @SerializedName("incode_override_api_key")
    var incodeOverrideApiKey: kotlin.String? = null

    /* override flow identifier to use when contacting incode */
    @SerializedName("incode_flow_id")
    var incodeFlowId: kotlin.String? = null

    /* enable incode liveness detection feature (eva) */
    @SerializedName("enable_eva")
    var enableEva: Boolean = false

    /**
     * Fields are read in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value.
     */
    constructor(source: Parcel) : this() {
        enabled = source.readInt() == 1
        // -1 marks a missing provider
        val providerOrdinal = source.readInt()
        // The ordinal indexes IdVerificationProvider.values(), so reordering or inserting enum
        // constants changes which provider a parcelled ordinal maps to.
        provider = if (providerOrdinal != -1) IdVerificationProvider.values()[providerOrdinal] else null
        nameMatchMode = source.readString()
        // readValue pairs with writeValue so a null Int survives the round trip, which writeInt
        // could not express.
        nameMatchMinimumFuzzyScore = source.readValue(javaClass.classLoader) as Int?
        minimumAgeRequirement = source.readValue(javaClass.classLoader) as Int?
        sendIdDataToPms = source.readInt() == 1
        enableStorage = source.readInt() == 1
        validityPeriod = source.readValue(javaClass.classLoader) as Int?
        incodeMinimumPassingOverallScore = source.readValue(javaClass.classLoader) as Float?
        incodeOverrideApiKey = source.readString()
        incodeFlowId = source.readString()
        enableEva = source.readInt() == 1
    }

    /**
     * Includes incodeOverrideApiKey verbatim, so the output carries that key.
     */
    override fun toString(): String {
        return "IdVerificationConfiguration: {\n" +
                "  enabled=\"$enabled\",\n" +
                "  provider=\"$provider\",\n" +
                "  nameMatchMode=\"$nameMatchMode\",\n" +
                "  nameMatchMinimumFuzzyScore=\"$nameMatchMinimumFuzzyScore\",\n" +
                "  minimumAgeRequirement=\"$minimumAgeRequirement\",\n" +
                "  sendIdDataToPms=\"$sendIdDataToPms\",\n" +
                "  enableStorage=\"$enableStorage\",\n" +
                "  validityPeriod=\"$validityPeriod\",\n" +
                "  incodeMinimumPassingOverallScore=\"$incodeMinimumPassingOverallScore\",\n" +
                "  incodeOverrideApiKey=\"$incodeOverrideApiKey\",\n" +
                "  incodeFlowId=\"$incodeFlowId\",\n" +
                "  enableEva=\"$enableEva\"\n" +
                "}"
    }

    /**
     * Booleans are written as 1 or 0; the reader treats only 1 as true.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (enabled) 1 else 0)
        // -1 stands for a null provider because valid ordinals start at 0.
        dest.writeInt(provider?.ordinal ?: -1)
        dest.writeString(nameMatchMode)
        dest.writeValue(nameMatchMinimumFuzzyScore)
        dest.writeValue(minimumAgeRequirement)
        dest.writeInt(if (sendIdDataToPms) 1 else 0)
        dest.writeInt(if (enableStorage) 1 else 0)
        dest.writeValue(validityPeriod)
        dest.writeValue(incodeMinimumPassingOverallScore)
        dest.writeString(incodeOverrideApiKey)
        dest.writeString(incodeFlowId)
        dest.writeInt(if (enableEva) 1 else 0)
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android locates this Creator through the static CREATOR field to rebuild instances from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<IdVerificationConfiguration> {
        override fun createFromParcel(parcel: Parcel): IdVerificationConfiguration = IdVerificationConfiguration(parcel)
        override fun newArray(size: Int): Array<IdVerificationConfiguration?> = arrayOfNulls(size)
    }
}
