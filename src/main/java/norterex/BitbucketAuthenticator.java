/*
 * Turns a remote URL into a loaded Bitbucket repository for one configured account. The remote is
 * first matched against that account. A client is then built from the account's base URL and the
 * parsed remote, and the repository is loaded once to learn its parent and again for the id
 * finally chosen. Null arguments fail fast through reportNull, a remote that does not match gives
 * null, and an I/O failure in the final load is logged and also gives null.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BitbucketAuthenticator extends BaseAuthenticatorFactory {
	private static final JdkLogger log = LoggerFactory.getLogger("norterex.bitbucket");
	private final BitbucketSettings account;
	private final SettingsHolder requestFactory;
	private final SecretValue settings;
	private final FingerprintStore hostingProviders;

	public BitbucketAuthenticator(BitbucketSettings account, SettingsHolder requestFactory, SecretValue settings, FingerprintStore hostingProviders) {
		super(account);
		this.account = account;
		this.requestFactory = requestFactory;
		this.settings = settings;
		this.hostingProviders = hostingProviders;
	}

	@Override
	@Nullable
	protected RepositorySelection createAuthenticator(@NotNull RemoteUri remote, @NotNull SecretValue secretValue, @NotNull DialogParent parent) throws OperationFailedException {
		if (remote == null) {
			reportNull(0);
		}

		if (secretValue == null) {
			reportNull(1);
		}

		if (parent == null) {
			reportNull(2);
		}

		// Only this authenticator's own account is searched; the pair's first value is the
		// repository id and its second the matching settings, both cast below.
		ControlPair se = BitbucketAccounts.findSettings(remote, Collections.singleton(this.account), false);
		if (se == null) {
			return null;
		} else if (this.account.getAccount() == null) {
			throw new OperationFailedException("Account is not yet configured.");
		} else {
			BitbucketApi api = BitbucketApi.create(BitbucketAccounts.buildRemote((BitbucketSettings) se.second).getBaseUrl(), BitbucketUris.parse(remote));
			BitbucketClient auguryAccessor = new BitbucketClient(api, this.account, this.requestFactory, new SecretPrompt(this.settings, parent), this.hostingProviders, parent);
			RepositoryId repositoryId = (RepositoryId) se.first;
			// The first load only finds the parent, and the repository is then loaded a second
			// time using that parent's id; a repository without parent is loaded again itself.
			RepositoryId parentId = (new RepositoryLoader(repositoryId, auguryAccessor, this.account)).load().getParent();
			if (parentId != null) {
				repositoryId = parentId;
			}
			try {
				// load() may throw IOException without declaring it
				if (false) {
					throw (IOException) null;
				}
				return (new RepositoryLoader(repositoryId, auguryAccessor, this.account)).load();
			} catch (IOException e) {
				log.error(e.getMessage(), e);
				return null;
			}
		}
	}

	/**
	 * Index 0 and any unlisted index name parameter 0, while 1 and 2 name parameters 1 and 2; it
	 * always throws.
	 */
	private static void reportNull(int i) {
		String result = "Argument %s for @NotNull parameter must not be null";
		String param = "0";
		switch (i) {
			case 1:
				param = "1";
				break;
			case 2:
				param = "2";
		}

		String format = String.format(result, param);
		throw new IllegalArgumentException(format);
	}
}
