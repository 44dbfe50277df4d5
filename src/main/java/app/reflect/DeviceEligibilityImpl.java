/*
 * Decides which opening methods a device can use by combining the device's own BLE and NFC support
 * with per-device statistics. The statistics are either built-in defaults or fetched over HTTP
 * from a URL extended with a device fingerprint, then parsed from the JSON body. Instances never
 * change after construction. Every query is computed from the three fields, and the BLE answers
 * all come from verifiedBleOpeningTypes.
 */
package app.reflect;

import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.DeviceEligibility;
import com.assaabloy.mobilekeys.api.DeviceEligibilityException;
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper;
import com.assaabloy.mobilekeys.api.internal.statistics.ThunderhoofStatistics;

import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final public class DeviceEligibilityImpl implements DeviceEligibility {

    /**
     * Used for all three timeouts of the default HTTP client, so each one is one second.
     */
    private static final int TIMEOUT_MS = 1000;
    private static final String SEPARATOR = StringDecoder.decodeName("", (char) (DecodeKey.value() ^ 0x4cdef978), (char) (DecodeMask.value() ^ 0xba093eb0));
    /**
     * Empty per-type data with NORMAL sensitivity, used by create so that no network call is made.
     */
    private static final ThunderhoofStatistics DEFAULT_STATISTICS = new ThunderhoofStatistics(Collections.emptyMap(), RssiSensitivity.NORMAL.name());

    final private ThunderhoofStatistics statistics;
    final private boolean bleSupported;
    final private boolean nfcSupported;

    private DeviceEligibilityImpl(ThunderhoofStatistics statistics, boolean bleSupported, boolean nfcSupported) {
        this.statistics = statistics;
        this.bleSupported = bleSupported;
        this.nfcSupported = nfcSupported;
    }

    /**
     * Joins manufacturer, model, OS release and a StringDecoder suffix with nothing between them.
     * The result is appended to the URL path as it is.
     */
    private static String deviceFingerprint() {
        return Build.MANUFACTURER + "" +
                Build.MODEL + "" +
                Build.VERSION.RELEASE + "" +
                StringDecoder.decodeNameWide("", (char) (DecodeKey.value() ^ 0x4cdef92c), (char) (DecodeMask.value() ^ 0xba093e90), (char) (DecodeMask.value() ^ 0xba093ebf)) + "";
    }

    static public DeviceEligibility create(Context context) {
        return new DeviceEligibilityImpl(DEFAULT_STATISTICS, BleSupportHelper.supportsBle(context), NfcSupportHelper.supportsNfc(context));
    }

    static public DeviceEligibility createFromUrl(Context context, EndpointApi readerCallback, String url) throws DeviceEligibilityException {
        boolean bleSupported = BleSupportHelper.supportsBle(context);
        boolean nfcSupported = NfcSupportHelper.supportsNfc(context);

        String fullUrl;
        try {
            URL parsedUrl = new URL(url);
            // The multi-argument URI constructor drops any user info, query and fragment from the
            // input. It keeps the port only when one was given, since getPort returns -1
            // otherwise. It also percent-encodes characters that are illegal in a path, so a space
            // in a model name becomes %20. Example: path /check plus fingerprint ABC12 gives
            // /checkABC12.
            fullUrl = new URI(parsedUrl.getProtocol(), null, parsedUrl.getHost(), parsedUrl.getPort(), parsedUrl.getPath() + deviceFingerprint(), null, null).toURL().toExternalForm();
        } catch (Exception e) {
            // URL parse and build errors share one message with the request errors below, and keep
            // the cause.
            throw new DeviceEligibilityException(StringDecoder.decodeName("", (char) (DecodeSeed.value() ^ 0x980404a2), (char) (DecodeSalt.value() ^ 0xaa99551c)), e);
        }

        String requestOption = StringDecoder.decodeNameWide("", (char) (DecodeKey.value() ^ 0x4cdef910), (char) (DecodeSalt.value() ^ 0xaa995524), (char) (DecodeSeed.value() ^ 0x980404c9));
        HttpResponse response;
        try {
            // Any exception from sendRequest is wrapped with the same message as a URL error.
            response = readerCallback.sendRequest(fullUrl, requestOption, null, EndpointApi.HttpMethod.GET, null);
        } catch (Exception e) {
            throw new DeviceEligibilityException(StringDecoder.decodeName("", (char) (DecodeSeed.value() ^ 0x980404a2), (char) (DecodeSalt.value() ^ 0xaa99551c)), e);
        }

        // A response that is not successful becomes an exception whose message includes the body
        // and the status code; no defaults are substituted.
        if (!response.isSuccessful()) {
            throw new DeviceEligibilityException(StringDecoder.decodeName("", (char) (DecodeSalt.value() ^ 0xaa995521), (char) (DecodeKey.value() ^ 0x4cdef9a4)) + response.getBody() + StringDecoder.decodeName("", (char) (DecodeSeed.value() ^ 0x9804045d), (char) (DecodeSeed.value() ^ 0x980404c0)) + response.getStatusCode());
        }

        // The support flags were read before the request, so they reflect the device at that
        // moment.
        ThunderhoofStatistics statistics = ThunderhoofStatistics.fromJson(response.getBody());
        return new DeviceEligibilityImpl(statistics, bleSupported, nfcSupported);
    }

    static public DeviceEligibility createDefault(Context context) throws DeviceEligibilityException {
        // Reads the URL from the eligibility config and builds a fresh client with one-second
        // timeouts on every call.
        return createFromUrl(context, new EndpointHttpClient(null, TIMEOUT_MS, TIMEOUT_MS, TIMEOUT_MS), EligibilityConfigLoader.loadConfig(context));
    }

    @Override
    public boolean bleVerified() {
        // True only when every opening type is verified. With three types and two supported, sizes
        // 2 and 3 differ and the answer is false. Without BLE, the empty set makes it false.
        return verifiedBleOpeningTypes().size() == OpeningType.values().length;
    }

    @Override
    public boolean nfcVerified() {
        // Both the hardware and the statistics must allow NFC.
        return nfcSupported && statistics.supportsNfc();
    }

    @Override
    public RssiSensitivity recommendedRssiSensitivity() {
        return statistics.rssiCompensation();
    }

    @Override
    public boolean supportsSeamless() {
        return verifiedBleOpeningTypes().contains(OpeningType.SEAMLESS);
    }

    @Override
    public boolean supportsTap() {
        // Tap counts as available through either NFC or BLE proximity.
        return nfcVerified() || verifiedBleOpeningTypes().contains(OpeningType.PROXIMITY);
    }

    @Override
    public boolean supportsTwistAndGo() {
        return verifiedBleOpeningTypes().contains(OpeningType.MOTION);
    }

    @Override
    public Set<OpeningType> verifiedBleOpeningTypes() {
        // Without BLE hardware there are no verified types, whatever the statistics say; the
        // returned set is immutable.
        if (!bleSupported) {
            return Collections.emptySet();
        } else {
            // A new mutable set is built on each call, so callers may change it without affecting
            // later results.
            Set<OpeningType> types = new HashSet<>();
            for (var type : OpeningType.values()) {
                if (statistics.supportsOpeningType(type)) {
                    types.add(type);
                }
            }
            return types;
        }
    }
}
