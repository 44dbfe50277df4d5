// Stand-in BLE reader (a lock's reader, which this project cannot have): it talks to the phone through the link of
// a reader session (app.reflect.BleTransport, what the phone's GATT server or GATT client carries), framed as the
// phone frames it (FrameChunker). It runs the NFC stand-in's exchange (select, authenticate with the key it is set up
// for, read back the authentication record) and ends with its end-of-transaction packet: status 0 when the phone
// showed the key, 1 when it did not. See README.
package blereader;

import app.reflect.ApduTransport;
import app.reflect.BleTransport;
import app.reflect.Frame;
import app.reflect.FrameChunker;
import app.reflect.FramePayload;

import java.io.ByteArrayOutputStream;

import nfcreader.StandInNfcReader;

public class StandInBleReader {
    private final byte[] keyId;
    private final FrameChunker chunker = new FrameChunker();

    /** @param keyId the id (OID bytes) of the key this reader opens for */
    public StandInBleReader(byte[] keyId) {
        this.keyId = keyId.clone();
    }

    /** One opening over the link: true when the phone showed the key (and the reader said so in its EOT). */
    public boolean open(BleTransport link) {
        boolean opened = new StandInNfcReader(keyId, command -> exchange(link, command)).tap();
        byte status = (byte) (opened ? 0 : 1);
        for (Frame frame : chunker.wrap(new FramePayload() {
            @Override public byte[] getData() { return new byte[] {status}; }
            @Override public byte getType() { return ApduTransport.EOT; }
        })) {
            link.send(frame.toBytes());
        }
        return opened;
    }

    private byte[] exchange(BleTransport link, byte[] command) {
        for (Frame frame : chunker.encode(command)) {
            link.send(frame.toBytes());
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        while (link.isReady()) {
            Frame frame = chunker.parseFrame(link.read());
            answer.write(frame.getData(), 0, frame.getData().length);
            if (frame.getType() == Frame.FrameType.SINGLE || frame.getType() == Frame.FrameType.LAST) {
                return answer.toByteArray();
            }
        }
        return null;
    }
}
