/*
 * Holds an accepted server certificate as a realm name plus its MD5 and SHA fingerprints, created
 * from an X509Certificate or read back from settings. loadSettings binds an instance to a settings
 * node and records the three values there, which load reads again.
 */
package norterex;

import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FingerprintRealm implements SvnCredentials
{
	/**
	 * Compares only the two fingerprints; the realm names are ignored.
	 */
	public static boolean equalFingerprints(final FingerprintRealm realm1, final FingerprintRealm realm2)
	{
		final boolean isSameMd = realm1.md5.equals(realm2.md5);
		final boolean isSameSha = realm1.sha.equals(realm2.sha);
		return isSameMd && isSameSha;
	}

	/**
	 * The fingerprints come from CertificateFingerprints using the MD5 and SHA algorithm names.
	 */
	public static FingerprintRealm create(final String realmName, final X509Certificate certificate)
	{
		return new FingerprintRealm(
			realmName,
			CertificateFingerprints.fingerprint(certificate, "MD5"),
			CertificateFingerprints.fingerprint(certificate, "SHA"));
	}

	/**
	 * Runs renameKey from "url" to "realm" before reading, then returns null unless realm, md5 and
	 * sha are all present.
	 */
	@Nullable
	public static FingerprintRealm load(final SettingsNode settings)
	{
		settings.renameKey("url", "realm");

		final String realmName = settings.getString("realm", null);
		final String md5 = settings.getString("md5", null);
		final String sha = settings.getString("sha", null);

		if (realmName != null && md5 != null && sha != null)
			return new FingerprintRealm(settings, realmName, md5, sha);
		return null;
	}

	private final String realm;
	private SettingsNode config;
	private final String md5;
	private final String sha;

	/**
	 * Used by load, so a loaded realm is already bound to its settings node.
	 */
	private FingerprintRealm(final SettingsNode settings, final String realmName, final String realmDigest, final String realmSha)
	{
		this(realmName, realmDigest, realmSha);
		this.config = settings;
	}

	private FingerprintRealm(@Nullable final String realmName, @Nullable final String realmDigest, @Nullable final String realmSha)
	{
		this.realm = realmName;
		this.md5 = realmDigest;
		this.sha = realmSha;
	}

	@Override
	public String toString()
	{
		return realm + " (md5=" + md5 + ";sha=" + sha + ")";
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
	 * Makes the given node this realm's settings and writes realm, md5 and sha into it.
	 */
	@Override
	public void loadSettings(@NotNull final SettingsNode settings)
	{
		this.config = settings;
		settings.putString("realm", realm);
		settings.putString("md5", md5);
		settings.putString("sha", sha);
	}

	public String getMd5()
	{
		return md5;
	}

	public String getSha()
	{
		return sha;
	}
}
