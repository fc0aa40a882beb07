/*
 * Default authentication callback that supplies no credentials. Each lookup returns null, the
 * retry count is zero and every certificate is refused. Each store, copy or set call discards its
 * input, so nothing entered during one lookup is available to a later one.
 */
package norterex;

import java.security.cert.X509Certificate;

import org.tmatesoft.svn.core.io.ISVNTunnelProvider;

class NullSvnAuthCallback implements SvnAuthCallback {

	@Override
	public String getRealm(RepositoryUrl url) {
		return null;
	}

	@Override
	public int getRetryCount(RepositoryUrl url) {
		// Zero retries for every URL.
		return 0;
	}

	@Override
	public String getUserName(RepositoryUrl url) {
		return null;
	}

	@Override
	public String getPassword(RepositoryUrl url) {
		return null;
	}

	@Override
	public void storeUserName(RepositoryUrl url, String username) {
	}

	@Override
	public SshCredentials loadSshCredentials(RepositoryUrl url, String username, boolean forceFresh) {
		return null;
	}

	@Override
	public void storeSshCredentials(RepositoryUrl url, String realm, SshCredentials credentials, String username) {
	}

	@Override
	public SslCredentials loadSslCredentials(RepositoryUrl url, String realm, boolean forceFresh) {
		return null;
	}

	@Override
	public void storeSslCredentials(RepositoryUrl url, String realm, SslCredentials credentials, String directory) {
	}

	@Override
	public boolean acceptCertificate(RepositoryUrl url, String realm, X509Certificate[] chain, String errorMessage) {
		// Rejects every certificate chain, whatever the realm or error message.
		return false;
	}

	@Override
	public UserPassCredentials loadUserPassCredentials(RepositoryUrl url, String username, boolean forceFresh) {
		return null;
	}

	@Override
	public void storeUserPassCredentials(RepositoryUrl url, String realm, UserPassCredentials credentials, String username) {
	}

	@Override
	public void copyCredentials(RepositoryUrl url, String realm, RepositoryUrl repo) {
	}

	@Override
	public TunnelSpec getTunnelSpec(RepositoryUrl url, boolean forceFresh) {
		return null;
	}

	@Override
	public void setTunnelSpec(RepositoryUrl url, TunnelSpec tunnelSpec, String directory) {
	}

	@Override
	public ISVNTunnelProvider getTunnelProvider() {
		// No tunnel provider is offered.
		return null;
	}
}
