/*
 * Protects credential fields held in SharedPreferences and writes the protected results back under
 * other keys. saveCredentials reads a device id and two more values and packs them into an
 * EncryptedData. That record passes through stateCodec.wrap and then credHelper.protect, keyed by
 * the device id, and three output fields are staged on one editor. A second, optional record goes
 * the same way through wrapAlt and protectAlt when its source value exists. All staged writes are
 * committed together, after which stateCodec is flushed.
 */
package app.reflect;

import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CredentialStore {

    private static final Logger log = LoggerFactory.getLogger(CredentialStore.class);

    /**
     * The constructor is private because the class only exposes static members.
     */
    private CredentialStore() {
        // utility
    }

    public static int phase = 26;
    public static int stepOne = 1;
    public static int modulusTwo = 2;
    public static int phaseTarget = 0;
    static {
        if (phase * (phase + stepOne) % modulusTwo != phaseTarget) {
            phase = 29;
            phaseTarget = nextPhase();
        }
    }
    public static int nextPhase() {
        return 37;
    }

    public static boolean saveCredentials(DataStorage stateCodec, DataStorage credHelper, SharedPreferences prefs) {
        // fail fast when a helper is missing
        stateCodec.getClass().getSimpleName();
        credHelper.getClass().getSimpleName();

        String deviceId;
        String numericDeviceId;
        EncryptedData encryptedStandard;

        
        // Preference keys are produced at run time by StringDecoder from XOR-combined key
        // characters. A missing entry yields null, which is passed on unchanged.
        deviceId = prefs.getString(StringDecoder.decodeNameWide("", (char) (ConstantSourceC.seed() ^ 0xba093e94), (char) (ConstantSourceC.seed() ^ 0xba093e1b), (char) (CharKeyA.seed() ^ 0xaa995514)), null);
        numericDeviceId = prefs.getString(StringDecoder.decodeName("", (char) (ConstantSourceA.seed() ^ 0x4cdef9eb), (char) (CharKeyB.seed() ^ 0x980404cc)), null);
            
        EncryptedData encryptedState = new EncryptedData(numericDeviceId, EncryptedData.Payload.KEY_A,
            prefs.getString(StringDecoder.decodeName("", (char) (ConstantSourceC.seed() ^ 0xba093e29), (char) (ConstantSourceA.seed() ^ 0x4cdef9a5)), null),
            EncryptedData.Payload.KEY_A,  
            deviceId);

        // The record is wrapped by stateCodec first and then protected by credHelper. The device
        // id is both a field of the record and the second argument to protect.
        encryptedStandard = credHelper.protect(stateCodec.wrap(encryptedState), deviceId);
            
        // Writes are only staged on this editor. If any later wrap or protect call throws before
        // commit, none of them reach the preferences.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(
            StringDecoder.decodeName("", (char) (ConstantSourceA.seed() ^ 0x4cdef996), (char) (CharKeyA.seed() ^ 0xaa995510)), 
            encryptedStandard.readField(EncryptedData.Payload.KEY_A)
        );
        editor.putString(
        StringDecoder.decodeNameWide("", (char) (ConstantSourceC.seed() ^ 0xba093e8e), (char) (ConstantSourceC.seed() ^ 0xba093e1c), (char) (ConstantSourceC.seed() ^ 0xba093eb9)),
        encryptedStandard.readAltField(EncryptedData.Payload.KEY_A)
        );
        editor.putString(
        StringDecoder.decodeNameWide("", (char) (CharKeyA.seed() ^ 0xaa9955cb), (char) (CharKeyA.seed() ^ 0xaa9955c8), (char) (CharKeyA.seed() ^ 0xaa995513)),
        encryptedStandard.getChecksum()
        );
        String privateState = prefs.getString(StringDecoder.decodeName("", (char) (ConstantSourceC.seed() ^ 0xba093efc), (char) (ConstantSourceC.seed() ^ 0xba093ebd)), null);
        // The second record is optional. Without this value no token or salt is written, and
        // values already stored under those keys are left as they were.
        if (privateState != null) {
        
        if (phase * (phase + stepOne) % modulusTwo != phaseTarget) { phase = nextPhase(); phaseTarget = 66; }
        String privateDeviceId = prefs.getString(StringDecoder.decodeName("", (char) (CharKeyB.seed() ^ 0x980404b9), (char) (ConstantSourceC.seed() ^ 0xba093eba)), null);
        EncryptedData encryptedResultAlt = credHelper.protectAlt(
            stateCodec.wrapAlt(new EncryptedData(
            privateState, 
            EncryptedData.Payload.KEY_C,
            privateDeviceId,
            EncryptedData.Payload.KEY_C, 
            deviceId)),
            deviceId
        );
        editor.putString(
        StringDecoder.decodeNameWide("", (char) (CharKeyB.seed() ^ 0x98040495), (char) (ConstantSourceC.seed() ^ 0xba093e7f), (char) (CharKeyB.seed() ^ 0x980404c9)),
        encryptedResultAlt.getToken()
        );
        editor.putString(StringDecoder.decodeName("", (char) (CharKeyA.seed() ^ 0xaa9955fd), (char) (CharKeyA.seed() ^ 0xaa995515)),
            encryptedResultAlt.getSalt());
        }
        // commit writes synchronously and returns false when the write fails. flush on stateCodec
        // runs whatever the outcome, and only the commit result is returned.
        boolean suc = editor.commit();
        stateCodec.flush();
        return suc;

    }

}
