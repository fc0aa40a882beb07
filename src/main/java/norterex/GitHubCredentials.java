/*
 * Git credentials for a GitHub account that send the stored credential value as the username and a
 * fixed string as the password. A refused login throws OperationFailedException, which points the
 * user to the preferences.
 */
package norterex;

class GitHubCredentials implements HostCredentials {

	final GitHubSettings provider;
	final HostingProviderCredentials owner;

	GitHubCredentials(HostingProviderCredentials credentials, GitHubSettings provider) {
		this.owner = credentials;
		this.provider = provider;
	}

	@Override
	public String getUsername() {
		return provider.getCredentials().getValue();
	}

	@Override
	public String getPassword() {
		return "x-oauth-basic";
	}

	@Override
	public void verify(boolean accept) throws OperationFailedException {
		if (!accept) {
			throw new OperationFailedException(
							"Authentication using OAuth failed",
							"Check your GitHub Hosting Provider configuration in the Preferences.");
		}
	}
}
