/*
 * Extends HTTP password lookup and storage and SSH credential lookup with SVN operations keyed by
 * realm. Stored passwords, client certificates and SSL fingerprints each get find, add and remove,
 * and each find may return null. It also lists entries for display and clears everything.
 */
package norterex;

import java.util.List;

import com.miratra.hgapp.file.state.transport.SshCredentialProvider;
import org.jetbrains.annotations.Nullable;

public interface CredentialRegistry extends HttpPasswordProvider, HttpPasswordStore, SshCredentialProvider {
  @Nullable
  SvnStoredCredentials findSvnCredential(String realm);

  void addSvnCredential(SvnStoredCredentials newCredential);

  void removeSvnCredential(String realm);

  @Nullable
  Realm findSvnClientCertificate(String certRealm);

  void addSvnClientCertificate(Realm newRealm);

  void removeSvnClientCertificate(String certRealm);

  @Nullable
  FingerprintRealm findSvnSslFingerprint(String fingerprintRealm);

  void addSvnSslFingerprint(FingerprintRealm newRealm);

  void removeSvnSslFingerprint(String fingerprintRealm);

  List getCredentialEntries(PathFormatter ioProvider);

  void clearAll();
}
