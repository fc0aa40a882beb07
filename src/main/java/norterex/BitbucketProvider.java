/*
 * Bitbucket Cloud's entry in the hosting-provider registry: it names the provider, recognises
 * bitbucket.org remotes, builds and restores BitbucketSettings accounts, and hands out the
 * settings panel, repository lister, table columns and per-account authenticators. Each of these
 * is wired to the same three shared collaborators given at creation. Accounts are authorized by
 * unlocking the stored password and then fetching credentials and account info through a
 * BitbucketClient, off the UI thread. The RemoteConfigurable overrides near the end cast to
 * BitbucketSettings and forward to the typed methods, so only Bitbucket accounts may reach them.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BitbucketProvider implements HostingProvider {
	/** The names of Bitbucket Cloud, the provider this class stands for. */
	public static final BitbucketProviders INFO = BitbucketProviders.CLOUD;

	final SettingsHolder requestFactory;
	private final SecretValue settings;
	final FingerprintStore hostingProviders;

	/**
	 * Only way to build an instance; each null argument throws IllegalArgumentException before the
	 * constructor runs its own checks.
	 */
	public static HostingProvider create(@NotNull SettingsHolder requestFactory, @NotNull SecretValue settings, @NotNull FingerprintStore hostingProviders) {
		if (requestFactory == null) {
			reportNull(0);
		}

		if (settings == null) {
			reportNull(1);
		}

		if (hostingProviders == null) {
			reportNull(2);
		}

		return new BitbucketProvider(requestFactory, settings, hostingProviders);
	}

	private BitbucketProvider(@NotNull SettingsHolder requestFactory, @NotNull SecretValue settings, @NotNull FingerprintStore hostingProviders) {
		// Parameters are checked before the fields are set, so the object is never set up with
		// null fields.
		super();
		if (requestFactory == null) {
			reportNull(3);
		}

		if (settings == null) {
			reportNull(4);
		}

		if (hostingProviders == null) {
			reportNull(5);
		}

		this.requestFactory = requestFactory;
		this.settings = settings;
		this.hostingProviders = hostingProviders;
	}

	@Override
	@NotNull
	public String getName() {
		// HostingProviders matches this key when looking up a provider by name and when restoring
		// saved accounts by providerId, so changing it leaves accounts stored under the old key
		// unrestored.
		return "bitbucket";
	}

	@Override
	@NotNull
	public String getLabel(boolean commitProperties) {
		return "Bitbucket";
	}

	@NotNull
	public String displayName(@NotNull BitbucketSettings account) {
		if (account == null) {
			reportNull(6);
		}

		return "Bitbucket";
	}

	@Override
	@NotNull
	public RemoteEditor createPanel(boolean singleColumn, @NotNull CredentialStore parent, @NotNull Collection checkBoxes, @NotNull BackgroundContext runner, @NotNull DialogParent context) {
		if (parent == null) {
			reportNull(7);
		}

		if (checkBoxes == null) {
			reportNull(8);
		}

		if (runner == null) {
			reportNull(9);
		}

		if (context == null) {
			reportNull(10);
		}

		return new BitbucketSettingsPanel(this.requestFactory, this.settings, runner, this.hostingProviders, context);
	}

	public BaseAuthenticatorFactory createConnector(@NotNull BitbucketSettings account) {
		if (account == null) {
			reportNull(11);
		}

		return new BitbucketAuthenticator(account, this.requestFactory, this.settings, this.hostingProviders);
	}

	/**
	 * Must run off the UI thread, which assertNotUiThread checks first. A failed unlock with the
	 * client certificate throws AuthorizationException and leaves the account unchanged; otherwise
	 * the fetched credentials are stored on the account before its account info is loaded through
	 * the same client.
	 */
	public void authorize(@NotNull BitbucketSettings account, ClientCertificate cc, @NotNull DialogParent context) throws AuthorizationException {
		if (account == null) {
			reportNull(12);
		}

		if (context == null) {
			reportNull(13);
		}

		ResourceManager.assertNotUiThread();
		if (!account.getPassword().unlock(cc)) {
			throw new AuthorizationException();
		} else {
			SecretPrompt responder = new SecretPrompt(this.settings, context);
			BitbucketApi api = BitbucketAccounts.buildRemote(account);
			BitbucketClient auguryAccessor = new BitbucketClient(api, account, this.requestFactory, responder, this.hostingProviders, context);
			BitbucketAuthorizer authorizer = new BitbucketAuthorizer(auguryAccessor);
			account.setCredentials(authorizer.fetchCredentials());
			authorizer.loadAccountInfo(account);
		}
	}

	@Override
	@NotNull
	public TargetSet getDescriptor() {
		// RepositoryColumn goes in the first list and the name and owner columns in the second;
		// these columns cast their rows to DelegatingSource.
		List checkers = new ArrayList();
		checkers.add(new RepositoryColumn(this, "Repository"));
		List columns = new ArrayList();
		columns.add(new BitbucketNameColumn(this, "Name"));
		columns.add(new OwnerColumn(this, "Owner"));
		return new TargetSet(checkers, columns, 2);
	}

	@Override
	@NotNull
	public RepositoryLister createPage(@NotNull DialogParent context) {
		if (context == null) {
			reportNull(14);
		}

		SecretPrompt responder = new SecretPrompt(this.settings, context);
		return new BitbucketRepositoryLister(this, responder, context);
	}

	/**
	 * No null check here: a null account or renderer throws NullPointerException.
	 */
	public void appendAccountName(BitbucketSettings account, Renderer accountName) {
		accountName.append(account.getAccount());
	}

	@Override
	@NotNull
	public BitbucketSettings createConfiguration(@NotNull CredentialStore settings) {
		if (settings == null) {
			reportNull(15);
		}

		return new BitbucketSettings(settings);
	}

	@Override
	@Nullable
	public BitbucketSettings findConfiguration(@NotNull SettingsNode config, @NotNull CredentialStore settings) {
		if (config == null) {
			reportNull(16);
		}

		if (settings == null) {
			reportNull(17);
		}

		return BitbucketSettings.fromSettings(config, settings);
	}

	/**
	 * Accounts are equal by account name only, so two settings whose names are both null count as
	 * the same account.
	 */
	public boolean isSameAccount(BitbucketSettings one, BitbucketSettings other) {
		return Objects.equals(one.getAccount(), other.getAccount());
	}

	@Override
	public boolean supports(@NotNull RemoteUri remote) {
		if (remote == null) {
			reportNull(18);
		}

		// The host must begin with bitbucket.org, so a remote on bitbucket.org matches while one
		// with no host gives false.
		String host = remote.getHost(true);
		return host != null && host.startsWith("bitbucket.org");
	}

	@Override
	public boolean isAvailable() {
		// HostingProviders.getVisibleProviders lists any provider reporting false here, whatever
		// the license is.
		return false;
	}

	private static List wrapRows(List rows, int kind) {
		ArrayList result = new ArrayList();
		for (Object o : rows) {
			RepositoryEndpoint row = (RepositoryEndpoint) o;
			result.add(new DelegatingSource(row, kind));
		}

		return result;
	}

	@Override
	public boolean isSameAccount(RemoteConfigurable account, RemoteConfigurable other) {
		// Casts throw ClassCastException for accounts of other providers.
		return this.isSameAccount((BitbucketSettings) account, (BitbucketSettings) other);
	}

	@Override
	public void attach(RemoteConfigurable account, Renderer accountName) {
		this.appendAccountName((BitbucketSettings) account, accountName);
	}

	@Override
	public void saveConfiguration(@NotNull RemoteConfigurable account, ClientCertificate clientCertificate, @NotNull DialogParent context) throws AuthorizationException {
		this.authorize((BitbucketSettings) account, clientCertificate, context);
	}

	@Override
	public BaseAuthenticatorFactory findEditor(@NotNull RemoteConfigurable account) {
		return this.createConnector((BitbucketSettings) account);
	}

	@Override
	@NotNull
	public String getNameFor(@NotNull RemoteConfigurable account) {
		return this.displayName((BitbucketSettings) account);
	}

	/**
	 * Maps each check's index to the position of the parameter it guards. For example, 10 is
	 * createPanel's context, the fifth parameter, so the message names 4; unlisted indexes name 0.
	 */
	private static void reportNull(int i) {
		String result = "Argument %s for @NotNull parameter must not be null";
		String param = "0";
		switch (i) {
			case 1:
			case 4:
			case 7:
			case 17:
				param = "1";
				break;
			case 2:
			case 5:
			case 8:
			case 13:
				param = "2";
				break;
			case 9:
				param = "3";
				break;
			case 10:
				param = "4";
		}

		String format = String.format(result, param);
		throw new IllegalArgumentException(format);
	}
}
