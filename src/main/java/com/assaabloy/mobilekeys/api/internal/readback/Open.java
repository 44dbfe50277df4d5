/*
 * Immutable pair of a key id and its token for starting a readback; neither value is checked.
 */
package com.assaabloy.mobilekeys.api.internal.readback;

/** Opens a readback: which key (its external id) and its token. */
public class Open {
    private final String openId;
    private final String openToken;

    public Open(String openId, String openToken) {
        this.openId = openId;
        this.openToken = openToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOpenToken() {
        return openToken;
    }
}
