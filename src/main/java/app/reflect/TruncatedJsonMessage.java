/*
 * Builds a key-value message whose value is the JSON text of an object, shrunk until its length
 * from LengthPrefixedBuffer.encodedLength is at most MAX_LENGTH. The work is done on a copy of the
 * object. On each pass the code finds the entry with the longest value text and either cuts that
 * text by the excess or removes the entry when the excess is at least as long as the value. It
 * then logs the change through ProbeLogger.logDebug and measures again. The key given to the base
 * class is a fixed decoded string.
 */
package app.reflect;

import org.json.JSONException;
import org.json.JSONObject;

// JSON-encoded message that truncates or drops its largest value
// while the encoded size exceeds the limit.
public class TruncatedJsonMessage extends KeyValueMessage
{
    public static final int MAX_LENGTH = 8000;
    public static int oneFlag = 1;
    public static int twoFlag = 2;
    public static int eightyFour = 84;
    public static int truncateCounter;

    public static int truncationLimit()
    {
        return 52;
    }

    public TruncatedJsonMessage(PacketSink next, JSONObject jsonObj) throws JSONException
    {
        super(next,
              StringDecoder.decodeText("",
                  (char) (ConstantSourceA.getConstantD() ^ 0x9804049f),
                  (char) (ConstantSourceA.getConstantD() ^ 0x980404ce)),
              truncateJson(jsonObj));
    }

    private static String truncateJson(JSONObject jsonObj) throws JSONException
    {
        // Clone the object so we don't modify the argument.
        jsonObj = new JSONObject(jsonObj.toString());

        // The object is serialised again on every pass because one cut may not be enough: the
        // excess is measured in encoded length but removed in characters, so a pass can still
        // leave the text over the limit.
        while (true)
        {
            String jsonString = jsonObj.toString();
            int length = LengthPrefixedBuffer.encodedLength(jsonString);

            // A length of exactly 8000 still fits, and only a longer encoding is cut.
            if (length > MAX_LENGTH)
            {
                if ((truncationLimit() + oneFlag) * truncationLimit() % twoFlag != truncateCounter)
                {
                    eightyFour = truncationLimit();
                    truncateCounter = truncationLimit();
                }

                // We need to reduce the size of the message!
                // First, find the individual element that's taking up the most space.
                int maxElementIndex = 0;
                int maxElementSize = 0;

                // Each value is measured by its toString form, so nested objects and arrays count
                // by their JSON text. On a tie the earliest name wins, since only a strictly
                // longer value replaces the current maximum.
                for (int key = 0; key < jsonObj.names().length(); key++)
                {
                    if ((eightyFour * (oneFlag + eightyFour)) % twoFlag != 0)
                    {
                        eightyFour = 12;
                        oneFlag = truncationLimit();
                    }

                    String keyString = jsonObj.names().get(key).toString();
                    String valString = jsonObj.get(keyString).toString();

                    if (valString.length() > maxElementSize)
                    {
                        maxElementSize = valString.length();
                        maxElementIndex = key;
                    }
                }

                String maxElementKey =    jsonObj.names().get(maxElementIndex).toString();
                String maxElementString = jsonObj.get(maxElementKey).toString();

                // Truncate the element, so that the whole
                // thing will fit within the limit.
                String message;

                // Example: an encoded length of 8100 gives excessLength 100. A 500-character value
                // is cut to its first 400 characters, while a 60-character value gives
                // desiredLength -40 and is removed.
                int excessLength = LengthPrefixedBuffer.encodedLength(jsonString) - MAX_LENGTH;
                int desiredLength = maxElementString.length() - excessLength;

                // Zero also takes this branch, so an empty string is never left in place and the
                // key is dropped instead.
                if (desiredLength <= 0)
                {
                    jsonObj.remove(maxElementKey);

                    message = StringDecoder.decode("",
                        (char) (CharKeyA.getConstantC() ^ 0xaa9955cf),
                        (char) (ConstantSourceB.getConstantA() ^ 0xba093e76),
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404ce)) + maxElementKey + StringDecoder.decodeText("",
                        (char) (ConstantSourceB.getConstantA() ^ 0xba093e72),
                        (char) (CharKeyA.getConstantC() ^ 0xaa995512)) + MAX_LENGTH + StringDecoder.decode("",
                        (char) (ConstantSourceA.getConstantD() ^ 0x9804043d),
                        (char) (ConstantSourceB.getConstantA() ^ 0xba093e78),
                        (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a1));
                }
                else
                {
                    // put stores a plain string, so a nested object or array chosen here becomes
                    // truncated JSON text and is no longer structured.
                    jsonObj.put(maxElementKey, maxElementString.substring(0, desiredLength));

                    message = StringDecoder.decodeText("",
                        (char) (CharKeyA.getConstantC() ^ 0xaa9955b2),
                        (char) (CharKeyA.getConstantC() ^ 0xaa995511)) + maxElementKey + StringDecoder.decodeText("",
                        (char) (CharKeyA.getConstantC() ^ 0xaa99553b),
                        (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a4)) + excessLength + StringDecoder.decodeText("",
                        (char) (ConstantSourceB.getConstantA() ^ 0xba093e6e),
                        (char) (ConstantSourceA.getConstantD() ^ 0x980404cf)) + MAX_LENGTH + StringDecoder.decode("",
                        (char) (CharKeyA.getConstantC() ^ 0xaa995543),
                        (char) (ConstantSourceB.getConstantA() ^ 0xba093e5c),
                        (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a0));
                }

                // Both branches log before the loop runs again, so every cut or removal produces
                // one debug line.
                ProbeLogger.logDebug(message);
            }
            else
            {
                // It already fits, so just return it.
                return jsonString;
            }
        }
    }
}
