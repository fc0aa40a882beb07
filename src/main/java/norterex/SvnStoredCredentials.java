/*
 * SVN credentials for one realm: a username plus a password secret, persisted through
 * CredentialsEntry. An entry is created fresh for a realm, copied under another realm, or loaded
 * from a settings node, which marks it saved. writeSettings writes the realm and username, and
 * hands the password to storeSecret only when it is stored. getPassword reloads the secret on
 * every call, and the accessors are synchronized on the instance.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SvnStoredCredentials extends CredentialsEntry implements SvnCredentials
{
	private String realm;
	private String username;
	private SecretValue passwordSecret;
	private boolean credentialsSaved;

	public static SvnStoredCredentials createWithRealm(final CredentialStore settings, final String realm)
	{
		// A new entry has no username or password and is not marked saved.
		final SvnStoredCredentials result = new SvnStoredCredentials(settings);
		result.realm = realm;
		return result;
	}

	public static SvnStoredCredentials copyWithRealm(final String realm, final SvnStoredCredentials credentials)
	{
		// The copy shares the same SecretValue object as the source, so setting its value affects
		// both entries.
		final SvnStoredCredentials result = new SvnStoredCredentials(credentials.getStore());
		result.credentialsSaved = credentials.credentialsSaved;
		result.realm = realm;
		result.username = credentials.username;
		result.passwordSecret = credentials.passwordSecret;
		return result;
	}

	@Nullable
	public static SvnStoredCredentials fromConfig(final SettingsNode settings, final CredentialStore store)
	{
		// A url key is renamed to realm before reading. Without a realm, nothing is loaded and
		// null is returned.
		settings.renameKey("url", "realm");
		final String realmName = settings.getString("realm", null);
		if (realmName == null)
		{
			return null;
		}
		return new SvnStoredCredentials(settings, store, realmName);
	}

	private SvnStoredCredentials(final CredentialStore settings)
	{
		super(settings);
	}

	private SvnStoredCredentials(
			@NotNull final SettingsNode settings,
			@NotNull final CredentialStore store,
			@NotNull final String realmName)
	{
		super(settings, store);
		this.realm = realmName;
		this.username = settings.getString("username", null);
		this.passwordSecret = loadSecret("password");
		// Anything loaded from settings counts as saved.
		this.credentialsSaved = true;
	}

	@Override
	public String getRealm()
	{
		return realm;
	}

	@Override
	protected void writeSettings(final SettingsNode settings)
	{
		settings.setString("realm", realm);
		settings.setString("username", username);
		// A password entered with "Store password" unticked is kept for the session only.
		if (passwordSecret != null && passwordSecret.isStored())
		{
			storeSecret(settings, "password", passwordSecret);
		}
	}

	public synchronized String getUsername()
	{
		return username;
	}

	public synchronized void setUsername(final String username)
	{
		this.username = username;
	}

	public synchronized boolean isCredentialsSaved()
	{
		return credentialsSaved;
	}

	public synchronized void setCredentialsSaved(final boolean credentialsSaved)
	{
		this.credentialsSaved = credentialsSaved;
	}

	@NotNull
	public synchronized SecretValue getPassword()
	{
		// Each call replaces the field with reloadSecret's result, so the returned object may
		// differ between calls.
		passwordSecret = reloadSecret("password", passwordSecret);
		return passwordSecret;
	}
}
