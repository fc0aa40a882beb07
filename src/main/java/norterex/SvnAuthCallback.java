/*
 * Declares the authentication hooks for reaching a repository URL. They cover realm and retry
 * count, user name and password lookups, loading and storing SSH, SSL and user/password
 * credentials, certificate acceptance, copying credentials between URLs, and tunnel settings.
 * DEFAULT is an implementation that supplies nothing and accepts no certificate.
 */
package norterex;

import java.security.cert.X509Certificate;

import org.tmatesoft.svn.core.io.ISVNTunnelProvider;

public interface SvnAuthCallback {
	SvnAuthCallback DEFAULT = new NullSvnAuthCallback();

	String getRealm(RepositoryUrl url);

	int getRetryCount(RepositoryUrl url);

	String getUserName(RepositoryUrl url);

	String getPassword(RepositoryUrl url);

	void storeUserName(RepositoryUrl url, String username);

	SshCredentials loadSshCredentials(RepositoryUrl url, String username, boolean forceFresh);

	void storeSshCredentials(RepositoryUrl url, String realm, SshCredentials credentials, String username);

	SslCredentials loadSslCredentials(RepositoryUrl url, String realm, boolean forceFresh);

	void storeSslCredentials(RepositoryUrl url, String realm, SslCredentials credentials, String username);

	/**
	 * Returns whether to accept the certificate chain despite the given error message.
	 */
	boolean acceptCertificate(RepositoryUrl url, String realm, X509Certificate[] chain, String errorMessage);

	UserPassCredentials loadUserPassCredentials(RepositoryUrl url, String username, boolean forceFresh);

	void storeUserPassCredentials(RepositoryUrl url, String realm, UserPassCredentials credentials, String username);

	/**
	 * Copies the credentials stored for one URL and realm over to another repository URL.
	 */
	void copyCredentials(RepositoryUrl url, String realm, RepositoryUrl repo);

	TunnelSpec getTunnelSpec(RepositoryUrl url, boolean forceFresh);

	void setTunnelSpec(RepositoryUrl url, TunnelSpec tunnelSpec, String directory);

	ISVNTunnelProvider getTunnelProvider();
}
