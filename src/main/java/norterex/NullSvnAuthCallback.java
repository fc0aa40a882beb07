package norterex;

import java.security.cert.X509Certificate;

import org.tmatesoft.svn.core.io.ISVNTunnelProvider;

/**
 * Stateless fallback: every lookup returns null, the retry count is 0 and the store methods
 * discard what they are given.
 */
class NullSvnAuthCallback implements SvnAuthCallback {

	@Override
	public String getRealm(RepoUrl url) {
		return null;
	}

	@Override
	public int getRetryCount(RepoUrl url) {
		return 0;
	}

	@Override
	public String getUserName(RepoUrl url) {
		return null;
	}

	@Override
	public String getPassword(RepoUrl url) {
		return null;
	}

	@Override
	public void storeUserName(RepoUrl url, String username) {
	}

	@Override
	public SshCredentials loadSshCredentials(RepoUrl url, String username, boolean forceFresh) {
		return null;
	}

	@Override
	public void storeSshCredentials(RepoUrl url, String realm, SshCredentials credentials, String username) {
	}

	@Override
	public SslCredentials loadSslCredentials(RepoUrl url, String realm, boolean forceFresh) {
		return null;
	}

	@Override
	public void storeSslCredentials(RepoUrl url, String realm, SslCredentials credentials, String directory) {
	}

	@Override
	public boolean acceptCertificate(RepoUrl url, String realm, X509Certificate[] chain, String errorMessage) {
		// Returning false means a certificate that fails validation is never accepted without a
		// real callback.
		return false;
	}

	@Override
	public UserPassCredentials loadUserPassCredentials(RepoUrl url, String username, boolean forceFresh) {
		return null;
	}

	@Override
	public void storeUserPassCredentials(RepoUrl url, String realm, UserPassCredentials credentials, String username) {
	}

	@Override
	public void copyCredentials(RepoUrl url, String realm, RepoUrl repo) {
	}

	@Override
	public TunnelSpec getTunnelSpec(RepoUrl url, boolean forceFresh) {
		return null;
	}

	@Override
	public void setTunnelSpec(RepoUrl url, TunnelSpec tunnelSpec, String directory) {
	}

	@Override
	public ISVNTunnelProvider getTunnelProvider() {
		// Callers receive null here, so they must handle the case where no tunnel provider is
		// supplied.
		return null;
	}
}
