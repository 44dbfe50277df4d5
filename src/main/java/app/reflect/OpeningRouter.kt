/*
 * Decides whether a reader opening takes the network path. It returns true when the network is not
 * used and the opening may go on, and false once the network action has been started or a
 * NETWORK_ONLY opening has been refused. Checks run in order: connection mode, then reader support
 * and network availability, then the trigger's optional network condition.
 */
package app.reflect

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.internal.DoNotOpenNetworkAction
import com.assaabloy.mobilekeys.api.ble.internal.DoOpenNetworkAction

object OpeningRouter {

    /**
     * @param triggerContext Null means: network is acceptable unless a network condition blocks it.
     */
    @JvmStatic
    fun routeOpening(
        triggerContext: Context?,
        trigger: OpeningTrigger,
        openingType: OpeningType,
        reader: Reader,
        openNetworkAction: DoOpenNetworkAction,
        doNotOpenNetworkAction: DoNotOpenNetworkAction?,
    ): Boolean {
        // BLE_ONLY skips every network check.
        if (trigger.connectionMode == OpeningTrigger.ConnectionMode.BLE_ONLY) {
            return true
        }
        // With no context, availability is assumed, so only reader support can rule the network
        // out.
        val networkAvailable =
            if (triggerContext != null) {
                NetworkTriggerHelper.isNetworkAvailable(triggerContext)
            } else true
        if (!reader.isNetworkSupported || !networkAvailable) {
            // Only NETWORK_ONLY refuses here; other modes fall back by returning true.
            if (trigger.connectionMode == OpeningTrigger.ConnectionMode.NETWORK_ONLY) {
                doNotOpenNetworkAction?.run()
                return false
            }
            return true
        }
        val networkCondition = trigger.networkCondition
        // A missing condition counts as consent to use the network.
        if (networkCondition == null || networkCondition.shoudlUseNetwork(reader)) {
            // The third argument allows fallback to BLE after a failed network attempt, but never
            // for NETWORK_ONLY triggers.
            openNetworkAction.run(
                reader,
                openingType,
                trigger.failedNetworkShouldFallbackToBle() && trigger.connectionMode != OpeningTrigger.ConnectionMode.NETWORK_ONLY,
            )
            return false
        }
        // The condition declined the network: NETWORK_ONLY refuses, other modes return true.
        if (trigger.connectionMode == OpeningTrigger.ConnectionMode.NETWORK_ONLY) {
            doNotOpenNetworkAction?.run()
            return false
        }
        return true
    }

}
