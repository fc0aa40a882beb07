/*
 * X509TrustManager that hands server certificate decisions to
 * BugtrackerConnection.trustCertificate, checking only the first certificate of the chain against
 * the stored fingerprint.
 */
package norterex;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;

public final class ServerTrustManager implements X509TrustManager {

    private final BugtrackerConnection connection;

    private final BooleanFlag callback;

    public ServerTrustManager(@NotNull BugtrackerConnection connection, BooleanFlag callback) {
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        // empty body means, this method does nothing
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // An empty chain is rejected up front because chain[0] is read next.
        if (chain.length == 0) {
            throw new CertificateException("Can't trust empty certificate list.");
        }
        X509Certificate certificate = chain[0];

        boolean trusted;
        try {
            // The bugtracker id, not a hostname from the handshake, is the key for the stored
            // fingerprint.
            trusted = connection.trustCertificate(connection.getBugtrackerId(), certificate);
        } catch (UntrustedCertificateException e) {
            // A declined prompt raises the callback flag before failing; a plain mismatch without
            // a context fails below and leaves the flag untouched.
            callback.set(true);
            throw new CertificateException("Server trust cancelled.");
            }

        if (!trusted) {
            throw new CertificateException("Server not trusted.");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // No issuers are advertised.
        return new X509Certificate[0];
    }
}
