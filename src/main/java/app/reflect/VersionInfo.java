/*
 * Decodes a version record from an ASN.1 sequence of three integers: version, identifier and
 * flags. parse reads the sequence, accepts only version 1, and builds an immutable instance whose
 * identifier is the decimal string of its unsigned value. The shared UNKNOWN instance, with a null
 * identifier and flags of -1, serves as a sentinel that isKnown tells apart by reference.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.domain.SeosTag;

import java.io.IOException;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

public class VersionInfo {
    public static final SeosTag SEOS_TAG = new SeosTag(65281);
    public static final VersionInfo UNKNOWN = new VersionInfo(1, null, -1);
    private final int version;
    private final String identifier;
    private final int flags;

    public VersionInfo(int version, String identifier, int flags) {
        this.version = version;
        this.identifier = identifier;
        this.flags = flags;
    }

    public static VersionInfo parse(byte[] encoded) {
        // Reads a single ASN.1 object, which must be a sequence; try-with-resources closes the
        // stream on every path, including the thrown errors.
        try (ASN1InputStream asn1InputStream = new ASN1InputStream(encoded)) {
            Enumeration<?> e = ((ASN1Sequence)asn1InputStream.readObject()).getObjects();
            int version = ((ASN1Integer)e.nextElement()).getValue().intValue();
            // Any version other than 1 is rejected before the identifier and flags elements are
            // read.
            if (version != 1) {
                throw new ApiException(InternalErrorCode.INTERNAL_ERROR,
                        u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫѫ046B046Bѫ046B("",
                        (char) (u3bfu3aeu3aeu3bfu3bfu3bfu3bf.Г0413Г04130413Г0413() ^ 0xaa995585),
                        (char) (u3bfu3bfu3bfu3aeu3bfu3bfu3bf.ГГ0413Г0413Г0413() ^ 0xba093eba)) + version);
            } else {
                ASN1Integer identifier = (ASN1Integer)e.nextElement();
                ASN1Integer flags = (ASN1Integer)e.nextElement();
                // getPositiveValue reads the content bytes as unsigned, so an encoded single byte
                // 0xFF gives 255 rather than -1.
                VersionInfo versionInfo = new VersionInfo(version, String.valueOf(identifier.getPositiveValue()), flags.getPositiveValue().intValue());
                return versionInfo;
            }
        } catch (IOException ioException) {
            // Read failures are rethrown with the IOException kept as the cause.
            throw new ApiException(InternalErrorCode.INTERNAL_ERROR, ioException,
                    u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫѫ046B046Bѫ046B("",
                    (char) (u3bfu3aeu3bfu3bfu3bfu3bfu3bf.ГГГ0413ГГ0413() ^ 0x98040486),
                    (char) (u3bfu3bfu3aeu3bfu3bfu3bfu3bf.ГГ04130413ГГ0413() ^ 0x4cdef9a7)));
        }
    }

    public int getVersion() {
        return this.version;
    }

    public int getFlags() {
        return this.flags;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    /**
     * Compares by identity, so a parsed instance with the same field values as UNKNOWN still
     * counts as known.
     */
    public boolean isKnown() {
        return this != UNKNOWN;
    }
}
