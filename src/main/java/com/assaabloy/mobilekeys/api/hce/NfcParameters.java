package com.assaabloy.mobilekeys.api.hce;

/** When NFC (HCE) openings are attempted. */
public class NfcParameters {
    /** Decides, per reader tap, whether to answer it. */
    public interface AttemptNfcPredicate {
        boolean attemptNfc();
    }

    private final AttemptNfcPredicate attemptNfcPredicate;
    private final boolean attemptNfcWithScreenOff;

    public NfcParameters() {
        this(() -> true, false);
    }

    public NfcParameters(AttemptNfcPredicate attemptNfcPredicate, boolean attemptNfcWithScreenOff) {
        this.attemptNfcPredicate = attemptNfcPredicate;
        this.attemptNfcWithScreenOff = attemptNfcWithScreenOff;
    }

    public AttemptNfcPredicate attemptNfcPredicate() {
        return attemptNfcPredicate;
    }

    public boolean attemptNfcWithScreenOff() {
        return attemptNfcWithScreenOff;
    }
}
