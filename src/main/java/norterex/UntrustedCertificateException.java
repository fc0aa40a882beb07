package norterex;

/**
 * The user refused to trust a server certificate.
 */
public final class UntrustedCertificateException extends Exception {
    public UntrustedCertificateException() {
        super("The server certificate was not trusted.");
    }
}
