/*
 * Bundles the NFC opening settings a caller chooses: a predicate asked on each tap and a
 * screen-off flag, both fixed at construction.
 */
package com.assaabloy.mobilekeys.api.hce;

/** When NFC (HCE) openings are attempted. */
public class NfcParameters {
    /** Decides, per reader tap, whether to answer it. */
    public interface AttemptNfcPredicate {
        boolean attemptNfc();
    }

    private final AttemptNfcPredicate attemptNfcPredicate;
    private final boolean attemptNfcWithScreenOff;
    /**
     * No method here changes these three fields, so they keep their defaults: timeout 0, back-off
     * 0 and one needed transaction.
     */
    private int timeout;
    private long transactionBackOff;
    private int numberOfNfcTransactionsNeeded = 1;

    public NfcParameters() {
        // Defaults: always attempt, but not while the screen is off.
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

    /** Milliseconds without a reader command that end a transaction; 0 for none. */
    public int timeout() {
        return timeout;
    }

    /** Milliseconds after the last needed transaction during which readers are not answered. */
    public long transactionBackOff() {
        return transactionBackOff;
    }

    /** Reader transactions an opening takes. */
    public int numberOfNfcTransactionsNeeded() {
        return numberOfNfcTransactionsNeeded;
    }
}
