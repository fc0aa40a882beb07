/*
 * Supplies credentials and TLS helpers to a CredentialsProvider caller, all taken from the owning
 * JiraBugtracker's connection; no method uses the url argument. Missing credentials surface as
 * AuthException, and the trust and key managers are handed the caller's change-tracking flag.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

class CertificateProvider implements CredentialsProvider {

  final JiraBugtracker owner;

  CertificateProvider(JiraBugtracker owner) {
    this.owner = owner;
  }

  @Override
  @SneakyThrows
  public @NotNull String getUserName(@NotNull String url) {
    try {
      return owner.connection.getUsername();
    } catch (MissingCredentialsException e) {
      throw new AuthException();
    }
  }

  @Override
  public @NotNull String getPassword(@NotNull String url) throws AuthException {
    try {
      return owner.connection.getPassword();
    } catch (MissingCredentialsException e) {
      throw new AuthException();
    }
  }

  @Override
  public TrustManager createTrustManager(@NotNull String url, @NotNull BooleanFlag changeTracker) {
    return new ServerTrustManager(owner.connection, changeTracker);
  }

  @Override
  public KeyManager createKeyManager(@NotNull String url, @NotNull BooleanFlag changeTracker) {
    return new ClientCertKeyManager(owner.connection, changeTracker);
  }

  /**
   * Returns the JVM-wide default verifier of HttpsURLConnection, not one built from the
   * connection.
   */
  @Override
  public HostnameVerifier createHostnameVerifier(@NotNull String url) {
    return HttpsURLConnection.getDefaultHostnameVerifier();
  }

  @Override
  public boolean addTrustedHost(@NotNull String url, String error) {
    owner.connection.setSessionToken(error);
    return true;
  }

  @Override
  public boolean confirmRetry(@NotNull String url, String error) {
    owner.connection.setToken(error);
    return true;
  }

}
