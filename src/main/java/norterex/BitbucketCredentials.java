/*
 * Git credentials for a Bitbucket account that send a fixed username with the fetched access token
 * as the password. A refused login sets the account's credentials to null.
 */
package norterex;

class BitbucketCredentials implements HostCredentials {

	final HostingProviderCredentials owner;
	final String token;
	final BitbucketSettings provider;

	BitbucketCredentials(HostingProviderCredentials owner, String token, BitbucketSettings provider) {
		this.owner = owner;
		this.token = token;
		this.provider = provider;
	}

	@Override
	public String getUsername() {
		return "x-token-auth";
	}

	@Override
	public String getPassword() {
		return token;
	}

	@Override
	public void verify(boolean accept) {
		if (!accept) {
			provider.setCredentials(null);
		}
	}
}
