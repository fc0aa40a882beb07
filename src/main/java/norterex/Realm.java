/*
 * Stores an authentication realm together with the path of its key file and a persistent flag.
 * Instances come from create, from copyOf, or from load, which reads settings and marks the result
 * persistent. Once bound to a settings node, key file changes are written to it.
 */
package norterex;

import java.nio.file.Path;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Realm implements SvnCredentials
{
	public static Realm create(@NotNull final String realm)
	{
		return new Realm(realm);
	}

	/**
	 * Copies the persistent flag and key file but not the settings node, so the copy writes
	 * nothing until loadSettings binds it.
	 */
	public static Realm copyOf(final String realm, final Realm original)
	{
		final Realm copy = new Realm(realm);
		copy.persistent = original.persistent;
		copy.keyFile = original.keyFile;
		return copy;
	}

	/**
	 * Returns null without a realm name, or when neither a stored "file" path nor the factory's
	 * "privateKey" path exists; a factory path is written back so the next load finds it.
	 */
	@Nullable
	public static Realm load(final SettingsNode settings, final Function keyPathFactory)
	{
		settings.renameKey("url", "realm");

		final String realmName = settings.getString("realm", null);
		if (realmName == null)
			return null;

		Path path = PartWriter.readPath("file", settings);
		if (path == null)
		{
			path = (Path) keyPathFactory.apply("privateKey");
			if (path == null)
				return null;

			PartWriter.writePath("file", path, settings);
		}
		final Realm realm = new Realm(settings, realmName, path);
		realm.persistent = true;
		return realm;
	}

	private final String realm;
	private boolean persistent;
	@Nullable
	private SettingsNode config;
	private Path keyFile;

	private Realm(final String realmName)
	{
		this.realm = realmName;
		this.config = null;
	}

	private Realm(final SettingsNode settings, final String realmName, final Path path)
	{
		this.config = settings;
		this.realm = realmName;
		this.keyFile = path;
	}

	@Override
	public String getRealm()
	{
		return realm;
	}

	@Override
	@Nullable
	public SettingsNode getSettings()
	{
		return config;
	}

	/**
	 * Binds this realm to the node and stores its name and key file path there.
	 */
	@Override
	public void loadSettings(@NotNull final SettingsNode settings)
	{
		this.config = settings;
		settings.setString("realm", realm);
		PartWriter.writePath("file", keyFile, settings);
	}

	public Path getKeyFile()
	{
		return keyFile;
	}

	/**
	 * Writes the new path through to the bound settings, if any.
	 */
	public synchronized void setKeyFile(final Path path)
	{
		keyFile = path;
		if (config != null)
			PartWriter.writePath("file", path, config);
	}

	public synchronized boolean isPersistent()
	{
		return persistent;
	}

	public synchronized void setPersistent(final boolean isPersistent)
	{
		persistent = isPersistent;
	}
}
