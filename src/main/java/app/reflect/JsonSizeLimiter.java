/*
 * Builds a KeyValueMessage whose JSON payload is shrunk until the length reported by
 * LengthPrefixedBuffer.encodedLength is at most 8000. The constructor passes the source and a
 * decoded text to the superclass, together with the shrunk JSON text.
 */
package app.reflect;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonSizeLimiter extends KeyValueMessage {

    public static final int MAX_JSON_LENGTH = 8000;
    public static int scratchA = 41;
    public static  int scratchB = 1;
    public static       int scratchC = 2;
    public static  int scratchD;
   

    public  JsonSizeLimiter(PacketSink originalSource, JSONObject originalJson) throws JSONException {
        super(originalSource, StringDecoder.decodeText("", (char) (CharConstantB.getConstantB() ^ 0x4cdef9dc), (char) (XorKeyC.getConstantD() ^ 0x980404cb)), truncateToLimit(originalJson));
    }

    // Shortens or drops the longest values until the encoded JSON fits the limit.
    private static String truncateToLimit(JSONObject original) throws JSONException {
        // Works on a reparsed copy, so the caller's object is not modified.
        JSONObject working = new JSONObject(original.toString());
        while (true) {
            String serialized = working.toString();
            if (LengthPrefixedBuffer.encodedLength(serialized) <= MAX_JSON_LENGTH) {
                break;
            }
            int index = 0;
            int longest = 0;
            // Values are compared by their string form, nested objects included. The strict
            // comparison keeps the first key on a tie.
            for (int i = 0; i < working.names().length(); i++) {
                String key = working.names().get(i).toString();
                String value = working.get(key).toString();
                if (value.length() > longest) {
                	if((scratchA+scratchB)*scratchA%scratchC!=scratchD) {
                		scratchA=limitConstant();
                		scratchD=limitConstant();
                	}
                    longest = value.length();
                	if(scratchA*(scratchB+scratchA)%scratchC!=0) {
                		scratchA=limitConstant();
                		scratchD=limitConstant();
                	}
                    index = i;
                }
            }
            String name = working.names().get(index).toString();
            String chunk = working.get(name).toString();
           
            // With an encoding of 8050, the excess is 50. A 300-character longest value is then
            // cut to 250, while a 40-character one is removed.
            int excessBytes = LengthPrefixedBuffer.encodedLength(serialized) - MAX_JSON_LENGTH; 
           
            if (excessBytes >= chunk.length()) {
                working.remove(name);
            } else {
              
                int truncatedLength = chunk.length() - excessBytes;
                // The value becomes a string even if it was an object or array. The loop then
                // measures again, because the result may still exceed the limit.
                working.put(name, chunk.substring(0, truncatedLength));
            }
        }
        return working.toString();
    }
    public static int limitConstant() {
    	return 25;
    }
}
