/*
 * X509KeyManager that supplies a client certificate from a PKCS12 file named by the connection's
 * bugtracker session. The key and certificate are loaded on first use and cached in fields. Each
 * client-side method calls ensureKeyLoaded; when no valid session or password is available, or
 * loading fails, it returns an empty or null result, and chooseClientAlias also raises the
 * callback flag. The server-side methods report no aliases.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClientCertKeyManager implements X509KeyManager {

    private static final JdkLogger LOG = LoggerFactory.getLogger("sc.vcs.bugtracker");

    private final BugtrackerConnection connection;

    /**
     * Set to true when chooseClientAlias finds no usable key.
     */
    private final BooleanFlag callback;

    private PrivateKey privateKey;

    private Certificate certificate;

    public ClientCertKeyManager(@NotNull BugtrackerConnection connection, BooleanFlag callback) {
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        // Empty regardless of input; the alias comes only from chooseClientAlias.
        return new String[0];
    }

    @Override
    @Nullable
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        boolean flag = ensureKeyLoaded();
        if (!flag) {
            callback.set(true);
            return null;
        }

        // the key's algorithm name serves as the alias
        PublicKey publicKey = certificate.getPublicKey();
        return publicKey.getAlgorithm();
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return new String[0];
    }

    @Override
    @Nullable
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return null;
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        boolean flag = ensureKeyLoaded();

        if (flag == false) {
            return new X509Certificate[0];
        }

        return new X509Certificate[]{
                (X509Certificate) certificate
        };
    }

    @Override
    @Nullable
    public PrivateKey getPrivateKey(String alias) {
        // The alias argument is ignored here as well.
        boolean flag = ensureKeyLoaded();

        if (flag == false) {
            return null;
        }

        return privateKey;
    }

    /**
     * Returns true once both fields are cached. getValidSession may open the session dialog when
     * the connection has a context, so the first call can wait on user input.
     */
    private boolean ensureKeyLoaded() {
        if (certificate != null && privateKey != null) {
            return true;
        }

        BugtrackerSession session = connection.getValidSession();
        if (session == null) {
            return false;
        }

        SecretValue secret = session.getSecret();
        if (! secret.isPresent()) {
            return false;
        }

        try {
            // The session's path is read as a PKCS12 keystore, with the session secret used as
            // both the store password and the key password.
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            String password = secret.getValue();
            Path path = session.getPath();
            char[] chars = password.toCharArray();

            try (InputStream stream = Files.newInputStream(path)) {
                keyStore.load(stream, chars);
            }

            Enumeration<String> aliases = keyStore.aliases();
            // Both the key and the certificate are taken from the first alias the keystore
            // enumerates.
            String keyAlias = aliases.nextElement();
            privateKey = (PrivateKey) keyStore.getKey(keyAlias, chars);

            String certAlias = keyStore.aliases().nextElement();
            certificate = keyStore.getCertificate(certAlias);

            return true;
            }

        catch (GeneralSecurityException e) {
            // Errors are logged and reported as no key. At least one field stays unset, so the
            // next call tries the load again.
            LOG.error(e.getMessage(), e);
            return false;
            }

        catch (IOException e) {
            LOG.error(e.getMessage(), e);
            return false;
        }
    }
}
