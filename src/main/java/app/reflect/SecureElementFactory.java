/*
 * Builds a secure element connection backed by encrypted shared preferences. openConnection
 * creates an AES-256 master key and opens EncryptedSharedPreferences with it. It then wraps them
 * in a DigestStore, pairs that with a SeosFileSystemSession over a SecureKeyStore, and returns a
 * SecureElementConnectionImpl. Storage setup failures go to an optional ErrorReporter and are
 * rethrown as ApiException.
 */
package app.reflect;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureElementFactory {

    private final Context context;

    public static int stateOne = 1;
    public static int stateTwo = 2;
    public static int stateLimit = 54;
    public static int stateCounter;

    private static final Logger log = LoggerFactory.getLogger(SecureElementFactory.class);

    // Each allocation throws NegativeArraySizeException, which is swallowed.
    static {
        try {
            while (true) {
                int[] probe = new int[-1];
            }
        } catch (Exception e) {
            try {
                while (true) {
                    int[] probe = new int[-1];
                }
            } catch (Exception e1) {
                try {
                    while (true) {
                        int[] probe = new int[-1];
                    }
                } catch (Exception e2) {
                }
            }
        }
    }

    public SecureElementFactory(Context c) {
        // openConnection uses this stored context, while createEncryptedPreferences works on
        // whatever context it is passed.
        context = c;
    }

    public static int getAnswerConstant() {
        return 42;
    }

    public static int getDivisorConstant() {
        return 2;
    }

    public SharedPreferences createEncryptedPreferences(Context c, ErrorReporter err)
            throws ApiException {
        // With the initial values, (1 + 54) * 54 = 2970 and 2970 % 2 = 0, which equals the default
        // stateCounter of 0, so nothing is reassigned.
        if ((stateOne + stateLimit) * stateLimit % stateTwo != stateCounter) {
            stateLimit = getAnswerConstant();
            stateCounter = 44;
        }
        try {
            // The master key uses the AES256_GCM key scheme; its alias comes from the decoded
            // string argument.
            MasterKey masterKey = new MasterKey.Builder(c, StringDecoder.decodeName("",
                    (char) (ConstantSourceA.getConstantD() ^ 0x980404da),
                    (char) (CharKeyA.getConstantC() ^ 0xaa99551c))).setKeyScheme
                    (MasterKey.KeyScheme.AES256_GCM).build();
            // Preference keys are encrypted with deterministic AES256_SIV so a key name always
            // maps to the same stored entry, while values use AES256_GCM.
            return EncryptedSharedPreferences.create(c, StringDecoder.decodeName("",
                    (char) (CharKeyA.getConstantC() ^ 0xaa99553b),
                    (char) (CharKeyA.getConstantC() ^ 0xaa995517)),
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        }
        catch (GeneralSecurityException | IOException e) {
            // A null reporter only skips reporting; the ApiException below is still thrown.
            if (err != null)
                err.report(new StorageException(e, StorageException.Reason.SECURE_STORAGE));
            // The original security or I/O exception is kept as the cause.
            throw new ApiException(InternalErrorCode.INTERNAL_ERROR, e);
        }
    }

    public SecureElementConnection openConnection(ErrorReporter errReporter) {
        SecureKeyStore prefAccess = new SecureKeyStore(context);
        // ApiException is unchecked here, since openConnection declares no throws. A storage
        // failure therefore leaves this method before any connection is built.
        SharedPreferences preferences = createEncryptedPreferences(context, errReporter);
        DigestStore ds = new DigestStore(preferences, errReporter);
        SecureElementConnectionImpl connection;
        connection = new SecureElementConnectionImpl(new SeosFileSystemSession(prefAccess), ds);
        // 42 * (1 + 42) = 1806 and 1806 % 2 = 0, so stateOne is never reassigned here.
        if (getAnswerConstant() * (stateOne + getAnswerConstant()) % getDivisorConstant() != 0) {
            stateOne = getAnswerConstant();
        }
        return connection;
    }
}
