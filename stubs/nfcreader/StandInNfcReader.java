// Stand-in NFC reader (a lock's reader, which this project cannot have): taps a phone through a transport
// that carries its commands to the phone's HCE service (processCommandApdu) and opens when the phone shows
// the key the reader is set up for. It selects the key applet, authenticates with the key (the applet opens
// a session on it only while the key is installed and enabled), then reads back the applet's last
// authentication record and checks that it names that key. Commands are the soft secure element's own
// (see SeosFileSystemSession). See README.
package nfcreader;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.util.Arrays;
import java.util.function.UnaryOperator;

public class StandInNfcReader {
    private final byte[] keyId;
    private final UnaryOperator<byte[]> phone;

    /** @param keyId the id (OID bytes) of the key this reader opens for; @param phone carries a command, gives the answer or null */
    public StandInNfcReader(byte[] keyId, UnaryOperator<byte[]> phone) {
        this.keyId = keyId.clone();
        this.phone = phone;
    }

    /** One tap: true when the phone presented the key. */
    public boolean tap() {
        byte[] aid = SeosConstants.getSeosAppletAid();
        if (send(0x00, 0xA4, 0x04, 0x00, aid) == null) {
            return false;
        }
        byte[] auth = new byte[keyId.length + 1];
        System.arraycopy(keyId, 0, auth, 1, keyId.length);
        if (send(0x80, 0x10, 0x00, 0x00, auth) == null) {
            return false;
        }
        byte[] record = send(0x80, 0xCA, 0x01, 0x02, null);
        return record != null && record.length > keyId.length
                && (record[0] & 0xFF) == keyId.length
                && Arrays.equals(Arrays.copyOfRange(record, 1, 1 + keyId.length), keyId);
    }

    /** The answer's data when its status is OK, else null. */
    private byte[] send(int cla, int ins, int p1, int p2, byte[] data) {
        int length = data == null ? 0 : data.length;
        byte[] command = new byte[4 + (length == 0 ? 0 : 1 + length)];
        command[0] = (byte) cla;
        command[1] = (byte) ins;
        command[2] = (byte) p1;
        command[3] = (byte) p2;
        if (length > 0) {
            command[4] = (byte) length;
            System.arraycopy(data, 0, command, 5, length);
        }
        byte[] answer = phone.apply(ApduCommand.parse(command).toBytes());
        if (answer == null) {
            return null;
        }
        ApduResult result = new ApduResult(answer);
        return result.getStatusWord().equals(StatusWord.NO_ERROR) ? result.getData() : null;
    }
}
