/*
 * Git credentials for a GitLab account that send the stored token as the password, with a username
 * chosen by the token's format. A refused login throws OperationFailedException, which points the
 * user to the preferences.
 */
package norterex;

class GitLabCredentials implements HostCredentials {

	final HostingProviderCredentials owner;
	final GitLabConfig provider;

	GitLabCredentials(HostingProviderCredentials owner, GitLabConfig provider) {
		this.owner = owner;
		this.provider = provider;
	}

	@Override
	public String getUsername() {
		// TokenFormats.isOAuthToken decides the username: an OAuth token goes with "oauth2", and
		// any other token goes with "gitlab-ci-token".
		return TokenFormats.isOAuthToken(provider.getCredentials().getValue()) ? "oauth2" : "gitlab-ci-token";
	}

	@Override
	public String getPassword() {
		return provider.getCredentials().getValue();
	}

	@Override
	public void verify(boolean accept) throws OperationFailedException {
		if (!accept) {
			throw new OperationFailedException(
							"Authentication using OAuth failed",
							"Check your GitLab Hosting Provider configuration in the Preferences.");
		}
	}
}
