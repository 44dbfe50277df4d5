package app.reflect;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides wrapping for payloads.
 * Data that does not fit into one frame is split into several frames; each of them carries
 * the number of frames still to come. There is a specific type for the first of many frames
 * in order to recognize the beginning of a chain of packets.
 */
public class FrameChunker {

    public static final int MAX_MESSAGE_LENGTH = 517;
    public static final int FIRST_MARK = 1;
    public static final int HEADER_LENGTH = 3;
    public static final int MIN_PAYLOAD_LIMIT = 23;
    private int payloadLimit;
    private int chunkSize;

    private static final Logger LOG = LoggerFactory.getLogger(FrameChunker.class);

    private static byte[] prependByte(byte[] arrayIn, byte b) {
        if (arrayIn == null) {
            return new byte[]{b};
        }
        byte[] arrayOut = new byte[arrayIn.length + 1];
        for (int i = 0, j = FIRST_MARK; i < arrayIn.length; i++, j++) {
            arrayOut[j] = arrayIn[i];
        }
        arrayOut[0] = b;
        return arrayOut;
    }

    public FrameChunker() {
        setPayloadLimit(MIN_PAYLOAD_LIMIT);
    }

    /**
     * Splits the byte array to many chunks no larger then the provided value.
     * @param source Source array 
     * @param partSize Maximum size of the parts
     * @return List of the chunks
     */
    private List<byte[]> splitChunks(byte[] source, int partSize) {
        List<byte[]> result = new ArrayList<>();
        ByteArrayInputStream bis = new ByteArrayInputStream(source);
        while (bis.available() > 0) {
            int currentLen = Math.min(partSize, bis.available());
            byte[] buffer = new byte[currentLen];
            if (bis.read(buffer, 0, currentLen) != currentLen){
             throw new IllegalStateException(u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫѫ046B046Bѫ046B("",
                     (char) (u3bfu3aeu3aeu3bfu3bfu3bfu3bf.Г0413Г04130413Г0413() ^ 0xaa9955b0),
                     (char) (u3bfu3aeu3bfu3bfu3bfu3bfu3bf.ГГГ0413ГГ0413() ^ 0x980404ca)));
            }
            result.add(buffer);
        }
        return result;
    }

    public int getPayloadLimit() {
      return payloadLimit;
    }
    
    /**
     * Converts the input array to a series of frames that do not exceed the limit.
     * @param data Source byte array
     * @return List of frames (in sending order)
     */
    public List<Frame> encode(byte[] data) {
        List<Frame> result = new ArrayList<>();
        List<byte[]> chunks = splitChunks(data, chunkSize);
        int chunkCount = chunks.size();
        if (chunkCount == 1) {
            // A single frame carries the whole data, its counter stays 0
            result.add(new Frame(Frame.FrameType.SINGLE, 0, data));
        } else {
            // Otherwise every frame carries the number of frames still to come
            for (int i = 0; i < chunkCount; i++) {
                Frame nextFrame;
                if (i == 0) {
                    nextFrame = new Frame(Frame.FrameType.FIRST, chunkCount - 1, chunks.get(i));
                } else if (i == chunkCount - 1) {
                    nextFrame = new Frame(Frame.FrameType.LAST, 0, chunks.get(i));
                } else {
                    nextFrame = new Frame(Frame.FrameType.MIDDLE, chunkCount - 1 - i, chunks.get(i));
                }
                result.add(nextFrame);
            }
        }
        return result;
    }

    public void setPayloadLimit(int payloadLimit) {
        if (payloadLimit < MIN_PAYLOAD_LIMIT || payloadLimit > MAX_MESSAGE_LENGTH) {
            throw new IllegalArgumentException(u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫ046B046B046Bѫ046B("",
                    (char) (u3bfu3aeu3bfu3bfu3bfu3bfu3bf.ГГГ0413ГГ0413() ^ 0x9804040e),
                    (char) (u3bfu3bfu3aeu3bfu3bfu3bfu3bf.ГГ04130413ГГ0413() ^ 0x4cdef902),
                    (char) (u3bfu3aeu3aeu3bfu3bfu3bfu3bf.Г0413Г04130413Г0413() ^ 0xaa995511)) + payloadLimit);
        }
        this.payloadLimit = payloadLimit - HEADER_LENGTH;
        chunkSize = payloadLimit - 1 - HEADER_LENGTH;
    }

    /**
     * Creates a single-frame chunk of the provided Payload.
     * @param payload Payload whose type byte is prepended to its data
     * @return List of frames
     */
    public List<Frame> wrap(FramePayload payload) {
        if (payload.getData() != null && payload.getData().length > chunkSize) {
            throw new IllegalArgumentException(u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫѫ046B046Bѫ046B("",
                    (char) (u3bfu3bfu3bfu3aeu3bfu3bfu3bf.ГГ0413Г0413Г0413() ^ 0xba093e59),
                    (char) (u3bfu3bfu3aeu3bfu3bfu3bfu3bf.ГГ04130413ГГ0413() ^ 0x4cdef9a0))
                    + chunkSize + u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫ046B046B046Bѫ046B("",
                    (char) (u3bfu3bfu3aeu3bfu3bfu3bfu3bf.ГГ04130413ГГ0413() ^ 0x4cdef901),
                    (char) (u3bfu3bfu3aeu3bfu3bfu3bfu3bf.ГГ04130413ГГ0413() ^ 0x4cdef95d),
                    (char) (u3bfu3bfu3aeu3bfu3bfu3bfu3bf.ГГ04130413ГГ0413() ^ 0x4cdef9a1))
                    + payload.getData().length);
        }
        return Collections.singletonList(new Frame(
                Frame.FrameType.DATA,
                0,
                prependByte(
                        payload.getData(),
                        payload.getType())));
    }

    /**
     * Builds a frame by parsing the data. The first byte holds the frame type
     * and, in its low five bits, the counter.
     * @param raw Raw frame bytes
     * @return Parsed frame
     */
    public Frame parseFrame(byte[] raw) {
        if (raw.length > payloadLimit) {
            throw new IllegalArgumentException(u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫѫ046B046Bѫ046B("",
                    (char) (u3bfu3aeu3bfu3bfu3bfu3bfu3bf.ГГГ0413ГГ0413() ^ 0x980404a7),
                    (char) (u3bfu3aeu3bfu3bfu3bfu3bfu3bf.ГГГ0413ГГ0413() ^ 0x980404c8))
                    + payloadLimit + u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫ046B046B046Bѫ046B("",
                    (char) (u3bfu3aeu3bfu3bfu3bfu3bfu3bf.ГГГ0413ГГ0413() ^ 0x98040453),
                    (char) (u3bfu3aeu3aeu3bfu3bfu3bfu3bf.Г0413Г04130413Г0413() ^ 0xaa995561),
                    (char) (u3bfu3bfu3bfu3aeu3bfu3bfu3bf.ГГ0413Г0413Г0413() ^ 0xba093eba)) + raw.length);
        }
        Frame.FrameType frameType = Frame.FrameType.fromCode(raw[0]);
        byte payloadCount = (byte) (raw[0] & 31);
        byte[] payloadData = (raw.length > 1) ? Arrays.copyOfRange(raw, 1, raw.length) : new byte[0];
        return new Frame(frameType, payloadCount, payloadData);
    }
}
