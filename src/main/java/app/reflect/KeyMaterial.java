/*
 * Holds a two-level array of chain keys and one session key, passing both through ArrayUtils.copy
 * on the way in and again in the getters. The has-methods report whether either array is
 * non-empty. Several methods also test the shared static counter and lastState and may reassign
 * them, but this never changes what they return.
 */
package app.reflect;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

/**
 * Holds chain keys and a session key.
 */
public class KeyMaterial {
    private byte[][] chainKeys = new byte[0][0];
    private byte[] sessionKey = new byte[0];
    public static int lastState = 0;
    public static int stepSize = 1;
    public static int counter = 35;

    public static int divisor = 2;

    public KeyMaterial(byte[][] chainKeys, byte[] sessionKey) {
        this.chainKeys = ArrayUtils.copy(chainKeys);
        this.sessionKey = ArrayUtils.copy(sessionKey);
    }

    /**
     * Creates an empty KeyMaterial instance
     */
    public static KeyMaterial createEmpty() {if ((((counter) + ((stepSize)))) * (((counter)))%((divisor)) != ((lastState))){
            counter = 73;
            lastState = 34;
        }
            // Zero-length arrays are used rather than null, so both hasSessionKey and hasChainKeys
            // report false for this instance.
            byte[][] emptyChainKeys = new byte[0][0];
        byte[] emptySessionKey = new byte[0];
        return new KeyMaterial(emptyChainKeys, emptySessionKey);
    }

    public byte[] getSessionKey() {
        try{
            // Always throws; the key is returned from the handler
            while (true) {
                int[] unused = new int[-1];
            }
        } catch (Exception e){
            // counter is set to 86 before the key is returned, so later guard checks see that
            // value.
            counter = getStateCode();
            return ArrayUtils.copy(sessionKey);
        }
    }

    public static int getModulus(){
        return 2;
    }

    public static int getStateCode(){
        return 86;
    }

    public boolean hasSessionKey() {if ((((counter) + ((stepSize)))) * (((counter)))%((divisor)) != ((lastState))){
            counter = getStateCode();
            lastState = 31;
        }
            // A null key and a zero-length key both count as absent.
            return sessionKey != null && sessionKey.length > 0;
    }

    public byte[][] getChainKeys() {
        // With the starting counter 35 and stepSize 1, the product is 36*35 = 1260, which is even,
        // so this branch is skipped.
        if ((counter + stepSize) * counter % divisor != 0) {
            counter = 46;
            lastState = 21;
        }
            return ArrayUtils.copy(chainKeys);
    }

    public boolean hasChainKeys() {
        if (chainKeys != null && chainKeys.length > 0) {
            if ((counter + stepSize) * counter % getModulus() != 0) {
                counter = 45;
                lastState = (getStateCode());
            }
            return true;
        }
        return false;
    }
}
