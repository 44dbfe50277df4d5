/*
 * Drives the soft card runtime through CryptoFacade's static state. Two applets register under
 * five-byte AIDs taken from one shared array, and a third applet on an AID already in use is
 * refused. Selecting by AID makes an applet current, so processBlock hands it the command.
 * Selecting the second applet deselects the first, reports the new and the earlier AID through
 * getResponseData and getSessionState, and zeroes the array from wrapBytes. An AID no applet
 * registered selects nothing.
 */
package app.reflect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Applets install under their AID, are selected, get commands and share objects through the soft card. */
public class SoftCardRuntimeTest {

    /**
     * Keeps every command buffer it is handed. openState returns the applet itself whatever the
     * client and parameter, which is why wrapResponse yields the same object back.
     */
    private static class Applet extends AbstractCodec implements CipherState {
        final List<byte[]> commands = new ArrayList<>();

        @Override
        public void process(Input input) {
            commands.add(input.getBuffer());
        }

        @Override
        public CipherState openState(CheckSource client, byte parameter) {
            return this;
        }
    }

    @Test
    public void appletsInstallSelectProcessAndShare() {
        // The backend is static and outlives a single test, so it is reset before any applet
        // registers here.
        CryptoFacade.resetBackend();
        byte[] aids = {(byte) 0xA0, 0, 0, 0, 1, (byte) 0xA0, 0, 0, 0, 2};
        Applet first = new Applet();
        Applet second = new Applet();
        // Offset 0 and offset 5 with length 5 split the array into A0 00 00 00 01 and A0 00 00 00
        // 02, one AID per applet.
        first.send(aids, (short) 0, (byte) 5);
        second.send(aids, (short) 5, (byte) 5);
        CheckSource firstAid = CryptoFacade.createResponse(aids, (short) 0, (byte) 5);
        CheckSource secondAid = CryptoFacade.createResponse(aids, (short) 5, (byte) 5);
        assertThrows(ApduStatusException.class, () -> new Applet().send(aids, (short) 0, (byte) 5));

        CryptoFacade.selectFile(new ChannelRef(firstAid));
        byte[] scratch = CryptoFacade.wrapBytes((short) 2, (byte) 2);
        // A nonzero value written while the first applet is selected, so that a 0 after the switch
        // shows the array was cleared.
        scratch[0] = 7;
        assertTrue(first.validate());
        byte[] command = {0, (byte) 0xA4, 4, 0};
        CryptoFacade.processBlock(command, (short) 0, (short) 4);
        assertArrayEquals(command, first.commands.get(0));
        assertSame(first, CryptoFacade.wrapResponse(firstAid, (byte) 0));

        // selecting another applet deselects the first and clears deselect-time memory
        CryptoFacade.selectFile(new ChannelRef(secondAid));
        assertFalse(first.validate());
        assertEquals(secondAid, CryptoFacade.getResponseData());
        assertEquals(firstAid, CryptoFacade.getSessionState());
        assertEquals(0, scratch[0]);
        assertNull(CryptoFacade.selectFile(new ChannelRef(new CheckSource(new byte[5], (short) 0, (byte) 5))));
    }
}
