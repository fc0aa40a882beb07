/*
 * Base for hosting providers bound to one name and one fixed host string. createPage wraps the
 * credential store in a SecretPrompt and hands it to the subclass's createJob, and authenticate
 * uses that lister to test an account. The overloads taking RemoteConfigurable cast to
 * HostingAccount and delegate to the HostingAccount versions, so every remote passed in must be a
 * HostingAccount. supports and isAvailable report false unless a subclass overrides them.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractHostingProvider implements HostingProvider {
	private final String name;
	private final String host;
	private final ProviderMessages settings;
	private final SecretValue credentialStore;
	private final String userLabel;

	protected AbstractHostingProvider(@NotNull String name, @NotNull String host, @Nullable String userLabel, @NotNull ProviderMessages settings, @NotNull SecretValue credentialStore) {
		this.name = name;
		this.host = host;
		this.userLabel = userLabel;
		this.settings = settings;
		this.credentialStore = credentialStore;
	}

	@NotNull
	@Override
	public final String getName() {
		return name;
	}

	@NotNull
	@Override
	public final String getLabel(boolean compact) {
		// The compact flag is ignored, so both the short and the full label are the host.
		return host;
	}

	@NotNull
	public String getHostFor(@NotNull HostingAccount account) {
		return host;
	}

	@NotNull
	@Override
	public final RepositoryLister createPage(@NotNull DialogParent parent) {
		// Each call builds a new SecretPrompt over the shared credential store and the given
		// parent, so no prompt state carries over between pages.
		return createJob(new SecretPrompt(credentialStore, parent), parent);
	}

	@NotNull
	@Override
	public final HostingAccountEditor createPanel(boolean hideCreateLink, @NotNull CredentialStore ctx, @NotNull Collection accounts, @NotNull BackgroundContext repository, @NotNull DialogParent parent) {
		// Only hideCreateLink and the provider messages reach the editor; the store, accounts and
		// context arguments are not used.
		return new HostingAccountEditor(hideCreateLink, settings);
	}

	@Nullable
	public ProviderEditorFactory getImage(@NotNull HostingAccount account) {
		return null;
	}

	public void authenticate(@NotNull HostingAccount account, ClientCertificate certificate, @NotNull DialogParent parent) throws IOException, SecretUnavailableException, OperationFailedException {
		ResourceManager.init();
		RepositoryLister job = createPage(parent);
		SecretValue value = account.getPassword();
		// A stored password that does not match the certificate stops here with
		// SecretUnavailableException, before the lister is used.
		if (!value.matches(certificate)) throw new SecretUnavailableException();
		// The account is tested by listing its repositories with the plain secret; any IOException
		// or operation failure propagates to the caller, such as saveConfiguration.
		job.listRepositories(account, value.getValue());
	}

	@Override
	@NotNull
	public TargetSet getDescriptor() {
		List columns = new ArrayList<>();
		columns.add(new HostingNameColumn(this, "Name"));
		// The detail column is added only when a user label was given, so the descriptor holds one
		// or two columns.
		if (userLabel != null) columns.add(new DetailColumn(this, userLabel));
		return new TargetSet(columns, Collections.emptyList(), 1);
	}

	public void appendDisplayName(HostingAccount account, Renderer label) {
		// Empty parts become null and are skipped, so domain "team" and user "dev" give
		// "team/dev", only the user gives "dev", and neither appends nothing.
		String domain = StringHelpers.emptyToNull(account.getDomain());
		String userName = StringHelpers.emptyToNull(account.getUserName());
		if (domain != null) label.append(domain);
		if (domain != null && userName != null) label.append("/");
		if (userName != null) label.append(userName);
	}

	@Override
	@NotNull
	public HostingAccount createConfiguration(@NotNull CredentialStore ctx) {
		return new HostingAccount(ctx, name);
	}

	@Override
	@Nullable
	public HostingAccount findConfiguration(@NotNull SettingsNode config, @NotNull CredentialStore ctx) {
		return HostingAccount.load(name, config, ctx);
	}

	/**
	 * Two accounts match when domain and user name are equal, with two nulls counting as equal;
	 * passwords are not compared.
	 */
	public boolean isSameAccount(HostingAccount oldAccount, HostingAccount newAccount) {
		return Objects.equals(oldAccount.getDomain(), newAccount.getDomain()) &&
			Objects.equals(oldAccount.getUserName(), newAccount.getUserName());
	}

	@Override
	public boolean supports(@NotNull RemoteUri remoteUri) {
		return false;
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public boolean isSameAccount(RemoteConfigurable oldAccount, RemoteConfigurable newAccount) {
		// A remote that is not a HostingAccount fails here with ClassCastException.
		return isSameAccount((HostingAccount) oldAccount, (HostingAccount) newAccount);
	}

	@Override
	public void attach(RemoteConfigurable remote, /* out */ Renderer label) {
		appendDisplayName((HostingAccount) remote, label);
	}

	@Override
	public void saveConfiguration(@NotNull RemoteConfigurable remote, ClientCertificate certificate, @NotNull DialogParent parent) throws IOException, SecretUnavailableException, OperationFailedException {
		authenticate((HostingAccount) remote, certificate, parent);
	}

	@Nullable
	@Override
	public ProviderEditorFactory findEditor(@NotNull RemoteConfigurable remote) {
		return getImage((HostingAccount) remote);
	}

	@NotNull
	@Override
	public String getNameFor(@NotNull RemoteConfigurable remote) {
		return getHostFor((HostingAccount) remote);
	}

	/**
	 * Receives the SecretPrompt built in createPage as its connection provider.
	 */
	@NotNull
	protected abstract RepositoryLister createJob(@NotNull ConnectionProvider factory, @NotNull DialogParent parent);
}
