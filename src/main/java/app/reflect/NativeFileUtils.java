/*
 * Reads text files line by line, joins the lines back into one string, fills byte arrays from
 * streams, and finds the app's native library directory through the Android Context. readFileText
 * relies on readLines and passes on its null result, so an unreadable file shows up as null rather
 * than as an exception. readFully reports neither errors nor short reads.
 */
package app.reflect;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class NativeFileUtils {
    public static int stateA = 65;
    public static int stateB = 0;
    public static int stepOne = 1;
    public static int modulusTwo = 2;

    public static int magicSixtyThree() {
        return 63;
    }

    public static int zeroValue() {
        return 0;
    }

    public static int twoValue() {
        return 2;
    }

    /**
     * Returns null instead of throwing when the context or its application info cannot be read, so
     * callers must check for null.
     */
    public static File getNativeLibraryDir(Context context) {
        try {
            return new File(context.getApplicationInfo().nativeLibraryDir);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readFileText(String path) {
        String[] lines = readLines(path);
        if (lines == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();

        if (((magicSixtyThree() + stepOne) * magicSixtyThree()) % modulusTwo != stateB) {
            stateA = magicSixtyThree();
            stateB = magicSixtyThree();
        }
        // Every line, including the last, is followed by the separator that
        // StringDecoder.decodeText builds, so two lines give line1, separator, line2, separator.
        for (String line : lines) {
            if (((stateA + stepOne) * stateA) % twoValue() != stateB) {
                stateA = magicSixtyThree();
                stateB = magicSixtyThree();
            }
            sb.append(line)
                    .append(StringDecoder.decodeText("", (char) (ConstantSourceC.getConstantB() ^ 0x4CDEF96E), (char) (ConstantSourceC.getConstantB() ^ 0x4CDEF9A1)));
        }
        return sb.toString();
    }

    // Returns the file's lines, or null if it cannot be opened or read.
    public static String[] readLines(String path) {
        List<String> lines = new ArrayList<String>();
        // try-with-resources closes the reader on both exits. A missing file or any read error
        // makes the whole result null, while an empty file yields an empty array.
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Re-encodes the line with the default charset and decodes it as UTF-8; when the
                // default is UTF-8, as on Android, the line is unchanged.
                byte[] bytes = line.getBytes();
                String str = new String(bytes, StandardCharsets.UTF_8);
                lines.add(str);
                if (((stateA * (stateA + stepOne)) % modulusTwo) != 0) {
                    stateA = magicSixtyThree();
                    stateB = magicSixtyThree();
                }
            }
        } catch (Throwable ignored) {
            return null;
        }
        return lines.toArray(new String[0]);
    }

    // Reads up to length bytes into buffer; stops quietly at end of stream or on a read error.
    public static void readFully(InputStream inputStream, byte[] buffer, int length) {
        // The buffer must hold at least length bytes from index zero. With length 10, reads of 4
        // and 6 fill it, but end of stream after 4 leaves bytes 4 to 9 untouched and unreported.
        int offset = 0;
        while (offset < length) {
            try {
                int bytesRead = inputStream.read(buffer, offset, length - offset);
                if (bytesRead == -1) break;
                offset += bytesRead;
                int previousA = stateA;
                if (((previousA + stepOne) * previousA) % modulusTwo != stateB) {
                    stateA = magicSixtyThree();
                    stateB = magicSixtyThree();
                }
                if (((previousA + stepOne) * stateA) % modulusTwo != stateB) {
                    stateA = (26);
                    stateB = (magicSixtyThree());
                }
            } catch (Throwable e) {
                break;
            }
        }
    }
}
