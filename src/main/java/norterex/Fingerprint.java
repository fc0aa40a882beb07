/*
 * Computes and compares host-bound certificate fingerprints. create hashes the certificate's
 * encoded form with SHA-256 and formats the 32 bytes as colon-separated uppercase hex. of wraps a
 * digest string as given, with no format check. matches then pairs host and digest, so a stored
 * digest can be checked against one freshly computed from a server's certificate.
 */
package norterex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * SHA-256 fingerprint of a server certificate, for one host name.
 */
public final class Fingerprint {
    @NotNull
    private final String hostname;
    @NotNull
    private final String digest;

    @NotNull
    public static Fingerprint create(@NotNull String hostname, @NotNull X509Certificate certificate) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
            return new Fingerprint(hostname, toHex(hash));
        } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
            // Both checked exceptions become unchecked, so callers of create need not handle them.
            throw new IllegalStateException(e);
        }
    }

    @NotNull
    public static Fingerprint of(@NotNull String hostname, @NotNull String digest) {
        return new Fingerprint(hostname, digest);
    }

    /**
     * Whether both are the fingerprint of the same certificate for the same host.
     */
    public static boolean matches(@Nullable Fingerprint fingerprint1, @Nullable Fingerprint fingerprint2) {
        // A null on either side never matches. Host names and digests compare ignoring case, so a
        // lowercase stored digest still equals the uppercase one create makes.
        return fingerprint1 != null && fingerprint2 != null
               && fingerprint1.hostname.equalsIgnoreCase(fingerprint2.hostname)
               && fingerprint1.digest.equalsIgnoreCase(fingerprint2.digest);
    }

    private Fingerprint(@NotNull String hostname, @NotNull String digest) {
        this.hostname = hostname;
        this.digest = digest;
    }

    @NotNull
    public String getHostname() {
        return hostname;
    }

    /**
     * Hex digits in pairs separated by colons, e.g. "3A:0F:...".
     */
    @NotNull
    public String getDigest() {
        return digest;
    }

    @Override
    public String toString() {
        return digest;
    }

    @NotNull
    private static String toHex(@NotNull byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            if (builder.length() > 0) {
                builder.append(':');
            }
            // Masking with 0xff turns the signed byte into 0 to 255, printed as two digits, e.g.
            // byte -1 gives FF; 32 bytes give 95 characters with the colons.
            builder.append(String.format("%02X", b & 0xff));
        }
        return builder.toString();
    }
}
