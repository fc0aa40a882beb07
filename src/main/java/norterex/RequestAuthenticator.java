package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies the TLS side of an authenticated request: which servers and hosts are trusted and the
 * client certificate to present.
 */
public interface RequestAuthenticator {
    @Nullable
    TrustManager createTrustManager(@NotNull String url, @NotNull BooleanFlag changeTracker);

    @Nullable
    KeyManager createKeyManager(@NotNull String url, @NotNull BooleanFlag changeTracker);

    @Nullable
    HostnameVerifier createHostnameVerifier(@NotNull String url);

    /**
     * Asked when the host name does not match the certificate; true if the host is now trusted.
     */
    boolean addTrustedHost(@NotNull String url, @Nullable String error);
}
