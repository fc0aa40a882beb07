/*
 * Chooses Git credentials for a remote URL by walking the configured accounts in list order. Each
 * account type has its own matcher, which returns null when the account does not fit. The first
 * non-null result wins, so when two accounts fit, list order decides. Accounts of other types are
 * skipped, and a null result means no account fits the URL.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides credentials for a URL based on the configured hosting provider accounts.
 */
public class HostingProviderCredentials implements HostCredentialsProvider {

	private final HostingProviders accounts;
	private final SettingsHolder httpClient;
	private final ConnectionProvider settings;
	private final DialogParent owner;

	public HostingProviderCredentials(HostingProviders accounts, SettingsHolder httpClient, ConnectionProvider settings, @Nullable DialogParent owner) {
		this.accounts = accounts;
		this.httpClient = httpClient;
		this.settings = settings;
		this.owner = owner;
	}

	@Override
	public @Nullable HostCredentials generateCredentials(@NotNull String uri) {
		// The URI is parsed once, and the same RemoteUri is tested against every account.
		RemoteUri url = RemoteUri.parse(uri);
		for (RemoteConfigurable account : accounts.getAccounts()) {
			if (account instanceof GitHubSettings) {
				HostCredentials hostCredentials = githubCredentials(url, (GitHubSettings) account);
				if (hostCredentials != null) {
					return hostCredentials;
				}
			} else if (account instanceof BitbucketSettings) {
				HostCredentials hostCredentials = bitbucketCredentials(url, (BitbucketSettings) account);
				if (hostCredentials != null) {
					return hostCredentials;
				}
			} else if (account instanceof GitLabConfig) {
				HostCredentials hostCredentials = gitlabCredentials(url, (GitLabConfig) account);
				if (hostCredentials != null) {
					return hostCredentials;
				}
			}
		}

		return null;
	}

	/**
	 * An unconfigured account never matches. With a root URL, its host must equal the URL's host
	 * exactly. Without one, only github.com matches, compared in lower case.
	 */
	private @Nullable HostCredentials githubCredentials(@NotNull RemoteUri url, @NotNull GitHubSettings provider) {
		if (!provider.isConfigured()) {
			return null;
		}

		String hostname = url.getHost(true);
		String path = url.getPath();

		RemoteUri providerUrl = provider.getRootUrl();
		if (providerUrl != null) {
			if (!Objects.equals(providerUrl.getHost(false), hostname)) {
				return null;
			}
		} else {
			if (hostname == null || !Objects.equals(hostname.toLowerCase(), "github.com")) {
				return null;
			}
		}

		String owner = provider.getAccount();
		// The owner is checked only when the URL carries user info and a path. The path must then
		// equal the account value. For example, path "alice" with account "bob" rejects this
		// account, and the loop goes on to later accounts.
		if (url.getUserInfo() != null && path != null && !Objects.equals(path, owner)) {
			return null;
		}

		return new GitHubCredentials(this, provider);
	}

	private @Nullable HostCredentials bitbucketCredentials(@NotNull RemoteUri url, @NotNull BitbucketSettings provider) {
		String hostname = url.getHost(true);
		String path = url.getPath();

		// Bitbucket accounts match only bitbucket.org, compared in lower case. No custom root URL
		// is consulted.
		if (hostname == null || !Objects.equals(hostname.toLowerCase(), "bitbucket.org")) {
			return null;
		}

		String owner = provider.getAccount();
		// Unlike GitHub, a path that differs from the account rejects the account even when there
		// is no user info.
		if (path != null && !Objects.equals(path, owner)) {
			return null;
		}

		// The configured check comes after the host and owner checks, so the token below is
		// fetched only for an account that matches and is configured.
		if (!provider.isConfigured()) {
			return null;
		}

		// The token is obtained now, during matching, and is held by the returned credentials for
		// their whole life.
		final String token = BitbucketAuth.getAccessToken(provider, accounts, settings, httpClient, this.owner);

		return new BitbucketCredentials(this, token, provider);
	}

	private @Nullable HostCredentials gitlabCredentials(@NotNull RemoteUri url, @NotNull GitLabConfig provider) {
		if (!provider.isConfigured()) {
			return null;
		}

		// The host is read with getHost(false) here, and no owner check follows. Any configured
		// GitLab account whose host fits is accepted.
		String hostname = url.getHost(false);

		RemoteUri providerUrl = provider.getRootUrl();
		if (providerUrl != null) {
			if (!Objects.equals(providerUrl.getHost(false), hostname)) {
				return null;
			}
		} else {
			if (hostname == null || !Objects.equals(hostname.toLowerCase(), "gitlab.com")) {
				return null;
			}
		}

		return new GitLabCredentials(this, provider);
	}
}
