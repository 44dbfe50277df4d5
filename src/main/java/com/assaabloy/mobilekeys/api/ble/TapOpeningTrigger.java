/*
 * Decides, on each scan result, whether to open the reader by tap, preferring the enhanced
 * proximity type over plain proximity.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

/**
 * Opens a reader when the phone is held at it: the reader must be in proximity range. A reader that
 * prefers NFC taps is left to NFC.
 */
public class TapOpeningTrigger extends OpeningTrigger {
    private final Context context;

    public TapOpeningTrigger(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public OpeningTriggerAction onScanReceived(Reader reader) {
        if (reader == null || reader.isNfcTapPreferred()) {
            return OpeningTriggerAction.noAction();
        }
        // Enhanced is tried first, so a reader in range for both types gets PROXIMITY_ENHANCED;
        // isInRange also requires the advertised opening types to list that type.
        if (reader.isEnhancedTapSupported() && reader.isInRange(OpeningType.PROXIMITY_ENHANCED)) {
            return OpeningTriggerAction.openReader(reader, OpeningType.PROXIMITY_ENHANCED);
        }
        if (reader.isInProximityRange()) {
            return OpeningTriggerAction.openReader(reader, OpeningType.PROXIMITY);
        }
        return OpeningTriggerAction.noAction();
    }
}
