/*
 * Holds the registry of hosting providers in static state and, per instance, the stored settings
 * for server fingerprints and provider accounts. register must be called before create, because
 * the constructor's conversion of stored entries only covers providers already registered, and
 * getVisibleProviders reads the license that register stores. Accounts are stored as nodes tagged
 * with a providerId. Reading them back finds the registered provider with that name and lets it
 * rebuild its configuration, while saving writes the id and lets each account save itself.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.miratra.q.io.IoUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HostingProviders extends ConfigFileBase implements FingerprintStore, EventLog {
	private static final JdkLogger log = LoggerFactory.getLogger("norterex.hostingprovider");
	/**
	 * Shared by every instance and filled only through register; nothing here removes entries.
	 */
	private static final List providers;
	private static ProfessionalLicenseInfo license;
	private static String installId;
	private final CredentialStore providerSettings;
	private final ConfigNode providersStore;
	private final ConfigNode fingerprintStore;

	/**
	 * An existing file is read whole as the id; otherwise a random UUID is used and written to the
	 * path. Read or write failures are only logged, so after a failed read the id keeps its
	 * previous value, initially "0".
	 */
	public static void loadInstallId(Path identifierPath) {
		if (Files.isRegularFile(identifierPath)) {
			try {
				try (InputStream fis = Files.newInputStream(identifierPath)) {
					installId = new String(IoUtils.readBytes(fis), StandardCharsets.UTF_8);
				}

			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		} else {
			installId = UUID.randomUUID().toString();

			try (OutputStream fos = Files.newOutputStream(identifierPath)) {
				fos.write(installId.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}

		}
	}

	public static void register(ProfessionalLicenseInfo license, @NotNull HostingProvider... hostingProviders) {
		if (hostingProviders == null) {
			reportNull(0);
		}

		HostingProviders.license = license;
		// Appends, so registering the same provider twice lists it twice, and findProvider and
		// createAccount use the first match.
		CollectionUtils.addAll(providers, Arrays.asList(hostingProviders));
	}

	public static HostingProviders create(@NotNull Path localDirectory, SettingsChangeListener writeGate, @NotNull CredentialStore providerSettings, @NotNull Set names) {
		if (localDirectory == null) {
			reportNull(1);
		}

		if (providerSettings == null) {
			reportNull(2);
		}

		if (names == null) {
			reportNull(3);
		}

		return new HostingProviders(localDirectory.resolve("hosting-providers.yml"), writeGate, providerSettings, names);
	}

	public static List getVisibleProviders() {
		List result = new ArrayList();
		// Throws NullPointerException until register has run, since license is only set there.
		boolean insider = license.isProfessional();

		for (Object o : providers) {
			HostingProvider provider = (HostingProvider) o;
			// A provider is listed when the license is professional or when its isAvailable
			// reports false.
			if (insider || !provider.isAvailable()) {
				result.add(provider);
			}
		}

		return result;
	}

	@NotNull
	public static HostingProvider findProvider(@NotNull String name) {
		if (name == null) {
			reportNull(4);
		}

		for (Object o : providers) {
			HostingProvider provider = (HostingProvider) o;
			if (provider.getName().equals(name)) {
				if (provider == null) {
					reportNull(5);
				}

				return provider;
			}
		}

		// Reached only when no registered provider has that name.
		throw new WrappedException();
	}

	private HostingProviders(Path localDirectory, SettingsChangeListener writeGate, CredentialStore providerSettings, Set names) {
		super(localDirectory, writeGate, "hostingProviders.xml", names);
		this.providerSettings = providerSettings;
		this.providersStore = this.root.getOrCreateChildList("providers");
		this.fingerprintStore = this.root.getOrCreateChildList("fingerprint");
		// moves entries of the older flat layout into the node lists
		((LockedBase) this.root).runWrite(() -> {
			// Fingerprints kept as keys under fingerprintMapping each become a node with server
			// and fingerprint; keys whose value is null are removed without a node.
			NodeList mappingNode = this.root.getChildList("fingerprintMapping");
			if (mappingNode != null) {
				this.root.remove("fingerprintMapping");
				Iterator iter = ((List) PartWriter.readKeys(mappingNode)).iterator();

				while (iter.hasNext()) {
					String server = (String) iter.next();
					String scope = "fingerprintMapping." + server;
					String fingerprint = this.root.getString(scope, (String) null);
					this.root.remove(scope);
					if (fingerprint != null) {
						SettingsNode fp = this.fingerprintStore.addNode();
						fp.setString("server", server);
						fp.setString("fingerprint", fingerprint);
					}
				}
			}

			Iterator iter = providers.iterator();

			while (iter.hasNext()) {
				HostingProvider provider = (HostingProvider) iter.next();
				String providerId = provider.getName();
				// The flat layout lists ids under ids-<provider> and keeps each account at
				// <provider>-<id>. For example, provider bitbucket with id 7 gives ids-bitbucket
				// and bitbucket-7, and each node found becomes a providers entry tagged with that
				// providerId.
				String idsScope = "ids-" + providerId;
				List ids = (List) PartWriter.readStringList(idsScope, new ArrayList(), this.root);
				this.root.remove(idsScope);
				Iterator iter2 = ids.iterator();

				while (iter2.hasNext()) {
					String id = (String) iter2.next();
					String scope = providerId + "-" + id;
					SettingsNode data = this.root.getNode(scope);
					this.root.remove(scope);
					if (data != null) {
						Map nodes = data.isSelectionEmpty();
						SettingsNode config = this.providersStore.addNode();
						config.setString("providerId", providerId);
						config.importMap(nodes);
					}
				}
			}

			return null;
		});
	}

	@Override
	@Nullable
	public String getFingerprint(@NotNull String server) {
		if (server == null) {
			reportNull(6);
		}

		// Null when no fingerprint node has that server.
		return (String) this.fingerprintStore.runRead(() -> {
			SettingsNode fp = this.fingerprintStore.getChild("server", server);
			return fp != null ? fp.getString("fingerprint", (String) null) : null;
		});
	}

	@Override
	public void setFingerprint(@NotNull String server, @NotNull String fingerprint) {
		if (server == null) {
			reportNull(7);
		}

		if (fingerprint == null) {
			reportNull(8);
		}

		this.fingerprintStore.runWrite(() -> {
			// An existing node for the server is reused, so each server keeps one fingerprint and
			// a new value replaces the old one.
			SettingsNode fp = this.fingerprintStore.getOrAddChild("server", server);
			fp.setString("fingerprint", fingerprint);
			return null;
		});
	}

	/** The value stored under the key in the hosting-provider settings, null when there is none. */
	@Nullable
	public String getValue(@NotNull String key) {
		return this.config.getString(key, null);
	}

	public void setValue(@NotNull String key, @NotNull String value) {
		this.config.putString(key, value);
	}

	public CredentialStore getProviderSettings() {
		return this.providerSettings;
	}

	@NotNull
	public List<RemoteConfigurable> getAccounts() {
		// A null provider id selects the accounts of every provider.
		List list = this.getAccountsFor((String) null);
		if (list == null) {
			reportNull(9);
		}

		return list;
	}

	/**
	 * The accounts of one provider, e.g. "github" (what repository contexts look up).
	 */
	@Override
	@NotNull
	public Collection findAll(@NotNull String providerId) {
		return getAccountsFor(providerId);
	}

	@NotNull
	public List getAccountsFor(@Nullable String providerId) {
		List list = this.providersStore.mapChildren((config) -> {
			String currentId = config.getString("providerId", (String) null);
			// Nodes of other providers map to null, and so does a node whose providerId names no
			// registered provider, through createAccount.
			return providerId != null && !providerId.equals(currentId) ? null : this.createAccount(config, currentId);
		});
		if (list == null) {
			reportNull(10);
		}

		return list;
	}

	public void saveAccounts(@NotNull Collection accounts) {
		if (accounts == null) {
			reportNull(11);
		}

		this.providersStore.runWrite(() -> {
			List list = new ArrayList();
			Iterator iterator = accounts.iterator();

			while (iterator.hasNext()) {
				RemoteConfigurable account = (RemoteConfigurable) iterator.next();
				// An account without a config node gets a new node from this supplier.
				SettingsNode c = account.getConfig(() -> {
					return this.providersStore.addNode();
				});
				c.setString("providerId", account.getProviderId());
				// A token changed by Edit... is kept too, not only those of new accounts.
				account.save();
				list.add(c);
			}

			// The store's children are set to exactly the nodes of the given accounts, in their
			// order.
			this.providersStore.setChildren(list);
			return null;
		});
	}

	public void saveAccount(RemoteConfigurable account) {
		// Unlike saveAccounts, this only tags the account's node with its provider id; it neither
		// calls save nor resets the store's children.
		SettingsNode config = account.getConfig(() -> {
			return this.providersStore.addNode();
		});
		config.setString("providerId", account.getProviderId());
	}

	public void refreshAccounts() {
		// Rebuilds every stored account from its node and has each one save itself.
		Iterator iterator = this.getAccounts().iterator();

		while (iterator.hasNext()) {
			RemoteConfigurable account = (RemoteConfigurable) iterator.next();
			account.save();
		}

	}

	@Nullable
	private RemoteConfigurable createAccount(SettingsNode config, String providerId) {
		// Linear search for the first registered provider whose name equals providerId; null if
		// there is none, including when providerId is null.
		Iterator iterator = providers.iterator();

		HostingProvider provider;
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			provider = (HostingProvider) iterator.next();
		} while (!provider.getName().equals(providerId));

		return provider.findConfiguration(config, this.providerSettings);
	}

	private static void reportNull(int i) {
		// Indexes 5, 9 and 10 stand for null returns and throw IllegalStateException. The rest
		// name a parameter position; for example, 8 is setFingerprint's fingerprint, position 1.
		boolean returnValue = i == 5 || i == 9 || i == 10;
		String result = returnValue ? "@NotNull method must not return null" : "Argument %s for @NotNull parameter must not be null";
		Object[] params = new Object[returnValue ? 0 : 1];
		switch (i) {
			case 1:
			case 4:
			case 6:
			case 7:
			case 11:
				params[0] = "0";
				break;
			case 2:
				params[0] = "2";
				break;
			case 3:
				params[0] = "3";
				break;
			case 5:
			case 9:
			case 10:
				break;
			default:
				params[0] = "1";
		}

		String format = String.format(result, params);
		throw returnValue ? new IllegalStateException(format) : new IllegalArgumentException(format);
	}

	static {
		// Starts empty; register fills it.
		providers = new ArrayList();
		installId = "0";
	}
}
