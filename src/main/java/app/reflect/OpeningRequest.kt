package app.reflect

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.SessionState

// An opening trigger action and the reader it belongs to, together with the related session state
data class OpeningRequest(
    val session: SessionState,
    val trigger: OpeningTriggerAction,
    val reader: Reader
)
