/*
 * Bundles an ID verification data response with its optional metadata, which may be null.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models

import com.allatro.api.sdk.models.IdVerificationDataResponse
import com.allatro.mobilesdk.digitalkey.internal.api.models.idverificationdata.Metadata

data class AllatroIdVerificationDataResponse(
    val dataResponse: IdVerificationDataResponse,
    val metaData: Metadata?
)
