/*
 * Recognizes applet identifiers and builds the reply to a select command for them. isSeosAid
 * accepts either the exact applet AID from SeosConstants or any longer AID that begins with
 * AID_PREFIX.
 */
package app.reflect;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public final class AppletSelection {

    private static final int FCI_TAG = 0x6F;
    private static final int DF_NAME_TAG = 0x84;
    private static final byte[] AID_PREFIX = HexUtils.toBytes(StringDecoder.decodeName("", (char) (ConstantSourceA.getConstantD() ^ 0x980404D9), (char) (CharKeyA.getConstantC() ^ 0xAA995513)));

    private AppletSelection() {
        // Non instantiable
    }

    public static boolean isSeosAid(byte[] aid) {
        return Arrays.equals(SeosConstants.getSeosAppletAid(), aid) || startsWithAidPrefix(aid);
    }

    /**
     * Layout is 6F, len+2, 84, len, the AID bytes, then the two success status bytes. For example,
     * a 7-byte AID gives 6F 09 84 07, the AID, and the status: 13 bytes in all. Each length is
     * written as a single byte, so the layout only holds for AIDs of up to 253 bytes.
     */
    public static ApduResult buildSelectResponse(byte[] aid) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(FCI_TAG);
        buffer.write(aid.length + 2);
        buffer.write(DF_NAME_TAG);
        buffer.write(aid.length);
        buffer.write(aid, 0, aid.length);
        buffer.write(StatusWord.NO_ERROR.toBytes(), 0, 2);
        return new ApduResult(buffer.toByteArray());
    }

    /**
     * The AID must be strictly longer than the prefix, so an AID equal to the prefix alone returns
     * false. The length check short-circuits before the copy is taken.
     */
    public static boolean startsWithAidPrefix(byte[] aid) {
        return aid.length > AID_PREFIX.length && Arrays.equals(AID_PREFIX, Arrays.copyOf(aid, AID_PREFIX.length));
    }
}
