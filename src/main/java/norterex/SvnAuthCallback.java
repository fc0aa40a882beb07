package norterex;

import java.security.cert.X509Certificate;

import org.tmatesoft.svn.core.io.ISVNTunnelProvider;

/**
 * Supplies and stores SVN credentials, certificate decisions and tunnel settings for each
 * repository URL.
 */
public interface SvnAuthCallback {
	/**
	 * The default asks for nothing, stores nothing and rejects every certificate.
	 */
	SvnAuthCallback DEFAULT = new NullSvnAuthCallback();

	String getRealm(RepoUrl url);

	int getRetryCount(RepoUrl url);

	String getUserName(RepoUrl url);

	String getPassword(RepoUrl url);

	void storeUserName(RepoUrl url, String username);

	/**
	 * When forceFresh is true the caller wants new credentials instead of the ones already stored.
	 */
	SshCredentials loadSshCredentials(RepoUrl url, String username, boolean forceFresh);

	void storeSshCredentials(RepoUrl url, String realm, SshCredentials credentials, String username);

	SslCredentials loadSslCredentials(RepoUrl url, String realm, boolean forceFresh);

	void storeSslCredentials(RepoUrl url, String realm, SslCredentials credentials, String username);

	boolean acceptCertificate(RepoUrl url, String realm, X509Certificate[] chain, String errorMessage);

	UserPassCredentials loadUserPassCredentials(RepoUrl url, String username, boolean forceFresh);

	void storeUserPassCredentials(RepoUrl url, String realm, UserPassCredentials credentials, String username);

	void copyCredentials(RepoUrl url, String realm, RepoUrl repo);

	TunnelSpec getTunnelSpec(RepoUrl url, boolean forceFresh);

	void setTunnelSpec(RepoUrl url, TunnelSpec tunnelSpec, String directory);

	ISVNTunnelProvider getTunnelProvider();
}
