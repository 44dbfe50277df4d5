/*
 * Sends JSON through JsonSizeLimiter into a list and reads each payload back with
 * PayloadContainer, whose strings come in order: name, message key, then the JSON text. One test
 * cuts an oversized ASCII value; the other checks that the limit is counted in UTF-8 bytes.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** A JSON message is cut to the size limit and reads back as it was sent. */
public class JsonMessageTest {

    @Test
    public void oversizeJsonIsCutAtItsLongestValueAndReadsBack() throws Exception {
        StringBuilder longText = new StringBuilder();
        // 9000 characters cycling a to z, while code stays short, so trace is the only value that
        // needs cutting.
        for (int i = 0; i < 9000; i++) longText.append((char) ('a' + i % 26));
        JSONObject json = new JSONObject().put("trace", longText.toString()).put("code", "42");

        List<byte[]> sent = new ArrayList<>();
        new JsonSizeLimiter(sent::add, json).send();

        assertEquals(1, sent.size());
        PayloadContainer in = new PayloadContainer(sent.get(0));
        assertEquals(PayloadContainer.defaultName, in.readString());
        in.readString(); // the message key (a hidden string)
        String value = in.readString();
        // The cut text fills the limit exactly, measured as its encoded length rather than its
        // character count.
        assertEquals(JsonSizeLimiter.MAX_JSON_LENGTH, LengthPrefixedBuffer.encodedLength(value));
        JSONObject back = new JSONObject(value);
        assertEquals("42", back.getString("code"));
        assertTrue(longText.toString().startsWith(back.getString("trace")));
        // the argument is left as it was
        assertEquals(9000, json.getString("trace").length());
    }

    @Test
    public void jsonWithNonAsciiTextIsCutToTheLimitInBytes() throws Exception {
        List<byte[]> sent = new ArrayList<>();
        // Each é is two bytes in UTF-8, so 9000 of them make 18000 bytes, twice the character
        // count.
        new JsonSizeLimiter(sent::add, new JSONObject().put("trace", "\u00e9".repeat(9000))).send();

        PayloadContainer in = new PayloadContainer(sent.get(0));
        in.readString();
        in.readString();
        assertTrue(in.readString().getBytes(StandardCharsets.UTF_8).length <= JsonSizeLimiter.MAX_JSON_LENGTH);
    }
}
