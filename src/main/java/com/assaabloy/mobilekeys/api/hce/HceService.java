package com.assaabloy.mobilekeys.api.hce;

import app.reflect.MobileKeyHceService;

/** The HCE service an app declares: presents the mobile keys to NFC readers. */
public class HceService extends MobileKeyHceService {
}
