// Stand-in network (IP) reader, a lock's reader this project cannot have: listens on 127.0.0.1 (port given, 0 for
// any free one) and, for each phone that connects, runs the stand-in NFC reader's tap over the connection, one
// frame per APDU (two-byte length, then the bytes). When the phone shows the key it sends an empty frame and
// counts an opening; otherwise it closes the connection. See README.
package networkreader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import nfcreader.StandInNfcReader;

public class StandInNetworkReader implements AutoCloseable {
    private final ServerSocket server;
    private final byte[] keyId;
    private final AtomicInteger openings = new AtomicInteger();

    public StandInNetworkReader(int port, byte[] keyId) throws IOException {
        this.server = new ServerSocket(port, 4, InetAddress.getByName("127.0.0.1"));
        this.keyId = keyId.clone();
        Thread thread = new Thread(this::serve, "stand-in network reader");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** How many times a phone opened this reader. */
    public int openings() {
        return openings.get();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket phone = server.accept()) {
                DataInputStream in = new DataInputStream(phone.getInputStream());
                DataOutputStream out = new DataOutputStream(phone.getOutputStream());
                boolean opened = new StandInNfcReader(keyId, command -> {
                    try {
                        out.writeShort(command.length);
                        out.write(command);
                        out.flush();
                        byte[] answer = new byte[in.readUnsignedShort()];
                        in.readFully(answer);
                        return answer;
                    } catch (IOException e) {
                        return null;
                    }
                }).tap();
                if (opened) {
                    // counted before the end frame goes out, so the phone's open never outruns the count
                    openings.incrementAndGet();
                    out.writeShort(0);
                    out.flush();
                }
            } catch (IOException e) {
                // the phone went away or the reader was closed
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
