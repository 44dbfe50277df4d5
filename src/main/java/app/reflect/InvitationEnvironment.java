/*
 * Defines invitation-code environments and helpers around them. ENVIRONMENTS joins the library's
 * PROD and INTEGRATION with four locally built environments that carry codes 6, 1, 2 and 3. Static
 * helpers map an int code or a display name to an entry in that list. Other helpers check an
 * invitation string or a personalized endpoint against an expected environment.
 * environmentFromInvitationCode extracts the number with InvitationCode and resolves it through
 * fromCode. Every mismatch or rejected code surfaces as an ApiException with
 * UNKNOWN_INVITATION_CODE.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.mobilekeys.common.invitation.InvitationCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InvitationEnvironment extends Environment {
    private static final int maxCode = 15;
    /**
     * These environments are built through the private constructor with explicit codes 1, 2, 3 and
     * 6. Their string arguments are decoded when the class is initialized.
     */
    private static final InvitationEnvironment ENV_CODE_1 = new InvitationEnvironment(StringDecoder.decodeName("", (char) (CharKeyA.getConstantC() ^ 0xaa9955fd), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a2)), StringDecoder.decodeNameWide("", (char) (ConstantSourceA.getConstantD() ^ 0x980404ef), (char) (CharKeyA.getConstantC() ^ 0xaa9955ba), (char) (ConstantSourceB.getConstantA() ^ 0xba093eb8)), 1, StringDecoder.decodeNameWide("", (char) (ConstantSourceC.getConstantB() ^ 0x4cdef902), (char) (ConstantSourceB.getConstantA() ^ 0xba093e8e), (char) (CharKeyA.getConstantC() ^ 0xaa995516)));
    private static final InvitationEnvironment ENV_CODE_2 = new InvitationEnvironment(StringDecoder.decodeNameWide("", (char) (ConstantSourceA.getConstantD() ^ 0x9804046f), (char) (CharKeyA.getConstantC() ^ 0xaa995555), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a4)), StringDecoder.decodeName("", (char) (ConstantSourceC.getConstantB() ^ 0x4cdef95c), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a1)), 2, StringDecoder.decodeNameWide("", (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9ec), (char) (ConstantSourceA.getConstantD() ^ 0x98040438), (char) (CharKeyA.getConstantC() ^ 0xaa995517)));
    private static final InvitationEnvironment ENV_CODE_3 = new InvitationEnvironment(StringDecoder.decodeNameWide("", (char) (CharKeyA.getConstantC() ^ 0xaa99558c), (char) (CharKeyA.getConstantC() ^ 0xaa99557c), (char) (ConstantSourceB.getConstantA() ^ 0xba093ebd)), StringDecoder.decodeName("", (char) (ConstantSourceA.getConstantD() ^ 0x98040411), (char) (ConstantSourceA.getConstantD() ^ 0x980404ca)), 3, StringDecoder.decodeName("", (char) (ConstantSourceA.getConstantD() ^ 0x9804041d), (char) (0x4cdef9a2 ^ ConstantSourceC.getConstantB())));
    private static final InvitationEnvironment ENV_CODE_6 = new InvitationEnvironment(StringDecoder.decodeNameWide("", (char) (ConstantSourceA.getConstantD() ^ 0x9804041f), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9da), (char) (CharKeyA.getConstantC() ^ 0xaa995516)), StringDecoder.decodeName("", (char) (ConstantSourceA.getConstantD() ^ 0x980404da), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9ab)), 6, StringDecoder.decodeName("", (char) (CharKeyA.getConstantC() ^ 0xaa995514), (char) (0xaa995516 ^ CharKeyA.getConstantC())));
    /**
     * This is the lookup order for fromCode and findByDisplayName. Both scan the whole list and
     * keep the last match, so the order decides which entry wins when two match. The list is
     * read-only: add or remove throws UnsupportedOperationException.
     */
    public static final List<Environment> ENVIRONMENTS = Collections.unmodifiableList(Arrays.asList(new Environment[]{Environment.PROD, Environment.INTEGRATION, ENV_CODE_6, ENV_CODE_1, ENV_CODE_2, ENV_CODE_3}));

    private InvitationEnvironment(String str, String str2, int i10, String str3) {
        super(str, str2, i10, str3);
    }

    /**
     * This public constructor takes no numeric code. Instances made with it are not in
     * ENVIRONMENTS, so fromCode and findByDisplayName never return them.
     */
    public InvitationEnvironment(String str, String str2, String str3) {
        super(str, str2, str3);
    }

    /**
     * For personalized endpoints, the value of ТТТ0422ТТ0422() must equal the environment's
     * code(). Non-personalized endpoints pass without any comparison.
     */
    public static void validateInvitationEnvironment(Environment environment, EndpointInfo endpointInfo) throws ApiException {
        if (endpointInfo.isPersonalized() && endpointInfo.ТТТ0422ТТ0422() != environment.code()) {
            throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
        }
    }

    /**
     * Any IllegalArgumentException thrown inside the try is turned into an ApiException with
     * UNKNOWN_INVITATION_CODE. That includes fromCode rejecting code 4, an out-of-range code, or a
     * code no entry carries.
     */
    public static Environment environmentFromInvitationCode(String str) throws ApiException {
        try {
            return fromCode(InvitationCode.environmentFromCode(str));
        } catch (IllegalArgumentException unused) {
            throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
        }
    }

    /**
     * Unlike environmentFromInvitationCode, this method has no catch and does not resolve an
     * Environment. It only compares the extracted number with environment.code() through
     * checkCode.
     */
    public static void checkInvitationCode(Environment environment, String str) throws ApiException {
        checkCode(InvitationCode.environmentFromCode(str), environment);
    }

    /**
     * Returns Environment.NONE instead of throwing when no display name matches exactly;
     * String.equals is case-sensitive.
     */
    public static Environment findByDisplayName(String str) {
        Environment environment = Environment.NONE;
        for (Environment environment2 : ENVIRONMENTS) {
            if (environment2.displayName().equals(str)) {
                environment = environment2;
            }
        }
        return environment;
    }

    public static Environment fromCode(int i10) {
        // code 4 is rejected outright, before the range check
        if (i10 == 4) {
            throw new IllegalArgumentException(StringDecoder.decodeNameWide("", (char) (ConstantSourceB.getConstantA() ^ 0xba093e81), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9cc), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a5)));
        }
        // Only 0 through 15 inclusive get past this test; for example, -1 or 16 throw here.
        if (i10 < 0 || i10 > 15) {
            throw new IllegalArgumentException(StringDecoder.decodeName("", (char) (ConstantSourceB.getConstantA() ^ 0xba093e42), (char) (ConstantSourceC.getConstantB() ^ 0x4cdef9a0)));
        }
        // This is a linear scan with no early exit. If a code in range is carried by no entry,
        // environment stays null and the method reaches the final exception, whose message ends
        // with the code.
        Environment environment = null;
        for (Environment environment2 : ENVIRONMENTS) {
            if (environment2.code() == i10) {
                environment = environment2;
            }
        }
        if (environment != null) {
            return environment;
        }
        throw new IllegalArgumentException(StringDecoder.decodeName("", (char) (CharKeyA.getConstantC() ^ 0xaa99550b), (char) (ConstantSourceB.getConstantA() ^ 0xba093eb1)) + i10);
    }

    /**
     * This is a strict equality test and returns normally on a match; for example, code 6 passes
     * against ENV_CODE_6.
     */
    public static void checkCode(int i10, Environment environment) throws ApiException {
        if (i10 != environment.code()) {
            throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
        }
    }
}
