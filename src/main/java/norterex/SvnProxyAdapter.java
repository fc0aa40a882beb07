/*
 * Answers SVNKit's proxy queries by delegating each getter to an SvnAuthCallback, always passing
 * the one location fixed at construction. acknowledgeProxyContext forwards the error message to
 * storeUserName only when the proxy was rejected with an error, and null otherwise.
 */
package norterex;

import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.auth.ISVNProxyManager;

class SvnProxyAdapter implements ISVNProxyManager {
	private final SvnAuthCallback settings;
	private final RepositoryUrl location;

	public SvnProxyAdapter(SvnAuthCallback settings, RepositoryUrl location) {
		this.settings = settings;
		this.location = location;
	}

	public String getProxyHost() {
		return settings.getRealm(location);
	}

	public int getProxyPort() {
		return settings.getRetryCount(location);
	}

	public String getProxyUserName() {
		return settings.getUserName(location);
	}

	public String getProxyPassword() {
		return settings.getPassword(location);
	}

	public void acknowledgeProxyContext(boolean accepted, SVNErrorMessage svnError) {
		settings.storeUserName(location,  !accepted && svnError != null ? svnError.getMessage() : null);
	}
}
