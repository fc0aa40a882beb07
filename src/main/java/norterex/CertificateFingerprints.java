package norterex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;

/**
 * Fingerprints of certificates as they are shown to users: the digest of the encoded certificate
 * as colon-separated hex bytes, e.g. "3a:0f:...".
 */
public final class CertificateFingerprints {

    private CertificateFingerprints() {
    }

    /**
     * The fingerprint with the digest algorithm, e.g. "MD5" or "SHA"; an algorithm that is not
     * available or a certificate that cannot be encoded gives the reason instead.
     */
    @NotNull
    public static String fingerprint(@NotNull X509Certificate certificate, @NotNull String algorithm) {
        try {
            final byte[] digest = MessageDigest.getInstance(algorithm).digest(certificate.getEncoded());
            final StringBuilder result = new StringBuilder(digest.length * 3);
            for (byte b : digest) {
                if (result.length() > 0) {
                    result.append(':');
                }
                result.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return result.toString();
        }
        catch (NoSuchAlgorithmException | CertificateEncodingException e) {
            return "[" + e.getMessage() + "]";
        }
    }
}
