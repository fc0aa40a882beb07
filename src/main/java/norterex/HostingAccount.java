/*
 * Holds one hosting account's provider id, domain, user name and secret password, read from and
 * written to a settings node. The domain and user name setters write through to the config at once
 * when one is attached, and writeSettings writes all three fields. getPassword creates the
 * password lazily, so hasPassword stays false until one was loaded or requested.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HostingAccount extends AbstractRemote {
	private final String host;
	@Nullable
	private String domain;
	@Nullable
	private String userName;
	@Nullable
	private SecretValue password;

	/**
	 * Returns null when the node has no "name" entry, so an unnamed node loads as no account.
	 */
	@Nullable
	public static HostingAccount load(@NotNull String host, @NotNull SettingsNode config, @NotNull CredentialStore ctx) {
		String name = config.getString("name", null);
		return name == null ? null : new HostingAccount(name, host, config, ctx);
	}

	public HostingAccount(@NotNull CredentialStore store, @NotNull String host) {
		super(store);
		this.host = host;
	}

	private HostingAccount(@NotNull String name, @NotNull String host, @NotNull SettingsNode config, @NotNull CredentialStore ctx) {
		super(name, config, ctx);
		this.host = host;
		domain = config.getString("domain", null);
		userName = config.getString("userName", null);
		password = loadValue(config, "password");
	}

	@Override
	@NotNull
	public String getProviderId() {
		return host;
	}

	@Override
	public boolean isConfigured() {
		// All three must be present, and an empty-string domain still counts as set.
		return domain != null && userName != null && SecretValues.isSet(password);
	}

	@Override
	@NotNull
	public SecretValue getPassword() {
		// Creates the secret value on the first call if none was loaded, and keeps it for later
		// calls and for writeSettings.
		password = getOrCreate(password, config, "password");
		return password;
	}

	@Override
	protected void writeSettings(SettingsNode cfg) {
		super.writeSettings(cfg);
		PartWriter.write("domain", domain, cfg);
		PartWriter.write("userName", userName, cfg);
		saveValue(cfg, "password", password);
	}

	@Nullable
	public String getDomain() {
		return domain;
	}

	public void setDomain(@Nullable String domain) {
		this.domain = domain;
		if (config != null) PartWriter.write("domain", domain, config);
	}

	@Nullable
	public String getUserName() {
		return userName;
	}

	public void setUserName(@Nullable String userName) {
		this.userName = userName;
		if (config != null) PartWriter.write("userName", userName, config);
	}

	public boolean hasPassword() {
		return password != null;
	}
}
