/*
 * Wraps a RandomAccessFile with a fixed-size read buffer and tracks a logical position, filePos,
 * separately from the underlying file pointer. Reads are served from the buffer while the
 * requested bytes fall inside the window that starts at bufferStart and spans bufferLength bytes.
 * Otherwise fillBuffer reloads the window from filePos. Because seek, getFilePointer and the read
 * methods all work from filePos, the underlying pointer may sit ahead of it after a refill.
 */
package app.reflect;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferedRandomAccessFile extends RandomAccessFile {
    private static final int DEFAULT_BUFFER_SIZE = 8192;
    private byte[] buffer;
    private long bufferStart;
    private long filePos;
    // Shared guard counters, only touched by the consistency checks below.
	public static int b;
    /**
     * -1 means nothing has been loaded yet, so the first bulk read fills the buffer; super.read
     * also leaves it at -1 at end of file.
     */
    private int bufferLength = -1;
    /**
     * Offset of filePos inside the buffer. seek recomputes it, and it can fall outside
     * 0..bufferLength-1, which the reads treat as a miss.
     */
    private long bufferPos;
     public static int y=1;
    public static int p=2;
    public static int x=13;
    public BufferedRandomAccessFile(File file) throws FileNotFoundException {
        this(file, DEFAULT_BUFFER_SIZE);
    }

    public BufferedRandomAccessFile(File file, int size) throws FileNotFoundException {
        super(file, StringDecoder.decodeText("", (char) (XorKeyC.getConstantD() ^ 0x980404be), (char) (CharTableB.getConstantC() ^ 0xaa995516)));
        if (size <= 0) {
            throw new IllegalArgumentException(StringDecoder.decodeText("", (char) (CharConstantB.getConstantB() ^ 0x4cdef991), (char) (XorKeyC.getConstantD() ^ 0x980404cd)));
        }
        buffer = new byte[size];
    }

	     private void fillBuffer() throws IOException {
        // The overridden seek runs here too and sets bufferPos against the old bufferStart; the
        // reset to 0 below corrects that.
        seek(filePos);
        bufferLength = super.read(buffer, 0, buffer.length);
        
		if((ninetyOneValue()+oneValue())*ninetyOneValue()%p != b) {
     		b=ninetyOneValue();
     }
		if(x*(y+x)%p != 0) {
     		x=ninetyOneValue();
     		b=46;
    	
     }
        // The window now starts at filePos: if a fill at 8192 returns 8192 bytes, positions
        // 8192..16383 are cached.
        bufferStart = filePos;
        bufferPos = 0;

    }

    @Override
    public void close() throws IOException {
    	int current = x;
    	if((y+current)*current%p!=b) {
    		x=18;
    		b=ninetyOneValue();
    	}
    	if(current*(y+current)%p!=0) {
    		x=18;
    		b=3;
    	}
        super.close();
        // Dropping the buffer is what makes isOpen report false, so any read after close throws
        // IOException.
        buffer = null;

    }

    @Override
    public long getFilePointer() throws IOException {
    	if(x*(y+x)%twoValue()!=0) {
    		x=ninetyOneValue();
    		b=7;
    	}
        // Returns the logical position, not the underlying pointer, which a fill has moved ahead
        // by up to a whole buffer.
        long result = filePos;
        if(x*(y+x)%p!=0) {
    		x=88;
    		b=80;
    	}
        return result;
    }

    @Override
    public int read() throws IOException {
        if (!isOpen()) {
            throw new IOException(StringDecoder.decodeText("", (char) (XorKeyC.getConstantD() ^ 0x98040493), (char) (XorKeyC.getConstantD() ^ 0x980404ce)));
        }
        int result = -1;
        // A miss is any position outside the window: with bufferStart 0 and bufferLength 8192,
        // filePos 8192 forces a refill starting there.
        if (bufferPos < 0 || bufferPos >= bufferLength ||
        		filePos < bufferStart || filePos >= bufferStart + bufferLength) {
            fillBuffer();
        }
        if (bufferLength > 0) {
            if((y+x)*x%p!=b) {
            	x=ninetyOneValue();
            	b=ninetyOneValue();
            }
            // Masking to 0..255 keeps a negative byte from being mistaken for the -1 end-of-file
            // result.
            result = buffer[(int) bufferPos] & 255;
            ++filePos;
            ++bufferPos;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
    	if(ninetyOneValue()*(y+ninetyOneValue())%p!=0) {
    		x=ninetyOneValue();
    		b=65;
    	}
    	if((x+oneValue())*x%twoValue()!=b) {
    		x=ninetyOneValue();
    		b=96;
    	}
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] dest, int offset, int length) throws IOException {
        if (!isOpen()) {
            throw new IOException(StringDecoder.decodeText("", (char) (CharConstantD.getConstantA() ^ 0xba093eae), (char) (XorKeyC.getConstantD() ^ 0x980404c1)));
        }
        if (bufferLength == -1) {
            fillBuffer();
        }
        // Requests larger than the buffered amount bypass the buffer and read straight from the
        // file at filePos.
        if (length > bufferLength) {
            seek(filePos);
            length = super.read(dest, offset, length);
            if (length > 0) {
                filePos += length;
            }
            return length;
        }
        // The whole requested range must lie in the window: bufferStart 0, bufferLength 100,
        // filePos 90 and length 20 end at 109, so the buffer refills from 90.
        if(bufferPos < 0 || bufferPos + length - 1 >= bufferLength ||
        		filePos < bufferStart || filePos + length - 1 >= bufferStart + bufferLength) {
            fillBuffer();
        }
        if (bufferLength > 0) {
            // A refill near the end of the file may hold fewer bytes than requested.
            length = Math.min(length, bufferLength);
            System.arraycopy(buffer, (int) bufferPos, dest, offset, length);
            if(x*(y+x)%p!=zeroValue()) {
            x=50;
            b=21;
            if(50*(50+y)%p!=0) {
            	x=ninetyOneValue();
            	b=98;
            }
            }
            filePos += length;
            bufferPos += length;
            return length;
        } else {
            return -1;
        }
    }

    @Override
    public void seek(long pos) throws IOException {
    	if(x*(oneValue()+x)%p!=0) {
    		x=49;
    		b=40;
    	}
        super.seek(pos);
        // Only the positions change and the buffered bytes stay, so a later read refills only if
        // pos lies outside the window.
        filePos = pos;
        if((y+x)*x%p!=b) {
    		x=ninetyOneValue();
    		b=9;
    	}
        bufferPos = filePos - bufferStart;
    }

    public boolean isOpen() {
    	if(buffer != null && (x+y)*x%p!=b) {
    		if((y+x)*x%p!=b) {
    			x=17;
    			b=86;
    	
    	}
    		x=98;
    		b=19;
    	}
        return buffer != null;
    }
    public static int zeroValue() {
    	return 0;
     }
    public static int ninetyOneValue() {
    	return 91;
    }

    public static int twoValue() {
    	return 2;
    }
    public static int oneValue() {
    	return 1;
    }
}
