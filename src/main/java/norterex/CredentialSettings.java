/*
 * Holds SSH credentials, HTTP passwords, SVN credentials, SVN client certificates, SVN SSL
 * fingerprints and private-key passphrases, read from their config lists in the constructor and
 * kept in step with them afterwards. Loading drops from the file each entry that fails to load and
 * each HTTP password that repeats a URL. Lookups run under the config's read lock and changes
 * under its write lock. Adds first remove matching entries with their nodes, then append the new
 * entry with a fresh node. SVN lookups match by realm path prefix, SVN removal by exact realm, and
 * HTTP lookup and removal by exact URL.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import com.miratra.dvcs.transport.ssh.SshCredential;
import com.miratra.hgapp.file.state.transport.SshCredentialProvider;
import com.miratra.q.io.PathUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Credential registry backed by credentials.yml; every in-memory list mirrors one config list, and
 * each loaded entry owns the config node it came from, so add and remove must update both sides
 * under the config lock.
 */
public final class CredentialSettings
        extends ConfigFileBase
        implements SshCredentialProvider, CredentialRegistry {
    /**
     * Used by the HTTP password methods: single messages at debug level, the full password list at
     * trace level.
     */
    private static final JdkLogger log = LoggerFactory.getLogger("norterex.transport");

    /**
     * Resolves credentials.yml under configRoot; every list in it is read once, in the
     * constructor.
     */
    public static CredentialSettings create(@NotNull Path configRoot, SettingsChangeListener changeListener,
                                          CredentialStore passphraseStore, @NotNull Set sgVariantConfigRoots) {
        return new CredentialSettings(configRoot.resolve("credentials.yml"), changeListener, passphraseStore, sgVariantConfigRoots);
    }

    /**
     * Maps a private-key path to its passphrase. It is filled at load from the privateKeys nodes
     * and later by getKeyPassword; forgetKeyPath and clearAll remove entries, and flushPassphrases
     * saves the stored ones.
     */
    private final Map keyPassphrases = new HashMap();
    /**
     * Each list below is paired with the ConfigNode field of the same kind further down; the add
     * and remove methods change a list and its node list together.
     */
    final List sshCredentials = new ArrayList();
    final List httpPasswords = new ArrayList();
    final List svnCredentials = new ArrayList();
    final List svnClientCertificates = new ArrayList();
    final List svnSslFingerprints = new ArrayList();
    final CredentialStore passphraseStore;
    final ConfigNode privateKeysStore;
    final ConfigNode sshCredentialsStore;
    final ConfigNode askedPasswordsStore;
    final ConfigNode svnCredentialsStore;
    final ConfigNode svnSslClientCertificatesStore;
    final ConfigNode svnSslFingerprintsStore;

    private CredentialSettings(Path file, SettingsChangeListener changeListener, CredentialStore passphraseStore, Set sgVariantConfigRoots) {
        super(file, changeListener, sgVariantConfigRoots);
        this.passphraseStore = passphraseStore;

        // Private keys are read first because SSH credentials and SVN client certificates refer to
        // key nodes and resolve them to paths through privateKeyPaths.
        privateKeysStore = config.getList("privateKeys");
        // Local to loading: lets the SSH and certificate loaders turn a reference to a key node
        // into the key's path.
        Map privateKeyPaths = new HashMap();
        Iterator iter = privateKeysStore.getNodes().iterator();

        while (iter.hasNext()) {
            SettingsNode node = (SettingsNode) iter.next();
            Path path = PartWriter.readPath("file", node);
            SecretValue passphrase = passphraseStore.load(node, "passphrase");
            // A key entry without a readable path or passphrase is dropped from the config file
            // itself, not just skipped.
            if (path == null || passphrase == null) {
                privateKeysStore.remove(node);
            } else {
                keyPassphrases.put(path, passphrase);
                privateKeyPaths.put(node, path);
            }
        }

        sshCredentialsStore = config.getList("sshCredentials");
        iter = sshCredentialsStore.getNodes().iterator();

        // Each load loop in the constructor ends only through its labeled break once the iterator
        // is exhausted; the nested while (true) blocks make no extra passes.
        sshLoop:
        while (true) {
            while (true) {
                while (true) {
                    if (!iter.hasNext()) {
                        break sshLoop;
                    }

                    final SettingsNode node = (SettingsNode) iter.next();
                    SshCredential credential = SshCredential.load(node,
                            passphraseStore,
                            new Function<String, Path>() {
                                @Override
                                public Path apply(String key) {
                                    // Maps a referenced private-key node to its path; yields null
                                    // when the reference points at a key entry that was dropped
                                    // above.
                                    return (Path) privateKeyPaths.get(findReferencedNode(node, key));
                                }
                            });
                    // Entries that fail to load are removed from the config so they are not read
                    // again.
                    if (credential == null) {
                        sshCredentialsStore.remove(node);
                    } else {
                        sshCredentials.add(credential);
                    }
                }
            }
        }

        label200:
        {
            // HTTP passwords are kept in the config list named askedPasswords.
            askedPasswordsStore = config.getList("askedPasswords");
            // Holds the URLs seen so far; Set.add returns false on a repeat, which marks the
            // duplicate.
            Set passwordUrls = new HashSet();
            iter = askedPasswordsStore.getNodes().iterator();

            while (true) {
                while (true) {
                    if (!iter.hasNext()) {
                        break label200;
                    }

                    SettingsNode node = (SettingsNode) iter.next();
                    HttpPassword password = HttpPassword.load(node, passphraseStore);
                    // Duplicate URLs are pruned at load: only the first stored password for a URL
                    // survives, so findHttpPassword never sees two for one URL.
                    if (password == null || !passwordUrls.add(password.getUrl())) {
                        askedPasswordsStore.remove(node);
                    } else {
                        httpPasswords.add(password);
                    }
                }
            }
        }

        label178:
        {
            label174:
            {
                svnCredentialsStore = config.getList("svnRepositoryCredentials");
                iter = svnCredentialsStore.getNodes().iterator();

                while (true) {
                    while (true) {
                        if (!iter.hasNext()) {
                            break label174;
                        }

                        SettingsNode node = (SettingsNode) iter.next();
                        // A credential that fromConfig cannot build is removed from the file, the
                        // same way as in the other lists.
                        SvnStoredCredentials credential = SvnStoredCredentials.fromConfig(node, passphraseStore);
                        if (credential == null) {
                            svnCredentialsStore.remove(node);
                        } else {
                            svnCredentials.add(credential);
                        }
                    }
                }
            }

            svnSslClientCertificatesStore = config.getList("svnSslClientCertificates");
            iter = svnSslClientCertificatesStore.getNodes().iterator();

            while (true) {
                while (true) {
                    if (!iter.hasNext()) {
                        break label178;
                    }

                    final SettingsNode node = (SettingsNode) iter.next();
                    // Certificate entries resolve key references as SSH credentials do, so a
                    // reference to a key entry dropped above reaches Realm.load as null.
                    Realm certificateRealm = Realm.load(node,
                            new Function<String, Path>() {
                                @Override
                                public Path apply(String key) {
                                    return (Path) privateKeyPaths.get(findReferencedNode(node, key));
                                }
                            });
                    if (certificateRealm == null) {
                        svnSslClientCertificatesStore.remove(node);
                    } else {
                        svnClientCertificates.add(certificateRealm);
                    }
                }
            }
        }

        // Fingerprints are read last, and they reference no private key.
        svnSslFingerprintsStore = config.getList("svnSslFingerprints");
        iter = svnSslFingerprintsStore.getNodes().iterator();

        while (true) {
            while (true) {
                if (!iter.hasNext()) {
                    // Leaves the constructor once the fingerprint list is exhausted; every final
                    // field is assigned by then.
                    return;
                }

                SettingsNode node = (SettingsNode) iter.next();
                FingerprintRealm fingerprintRealm = FingerprintRealm.load(node);
                if (fingerprintRealm == null) {
                    svnSslFingerprintsStore.remove(node);
                } else {
                    svnSslFingerprints.add(fingerprintRealm);
                }
            }
        }
    }

    @Override
    @NotNull
    public SecretValue getKeyPassword(@NotNull final Path privateKey) {
        // Runs as a write action because an unknown path gets a new KeyPassphraseCache stored in
        // keyPassphrases; later calls for the same path return that same object, so the result is
        // never null.
        return Assertions.assertNotNull(
                (SecretValue) ((LockableConfig) config).runWrite(new ReadWriteAction() {
                    public SecretValue run() {
                        SecretValue passphrase = (SecretValue) keyPassphrases.get(privateKey);
                        if (passphrase != null) {
                            return passphrase;
                        } else {
                            KeyPassphraseCache passphraseCache =
                                    new KeyPassphraseCache(CredentialSettings.this, passphraseStore, privateKey);
                            keyPassphrases.put(privateKey, passphraseCache);
                            return passphraseCache;
                        }
                    }
                }));
    }

    @Override
    public CredentialStore getPasswordStore() {
        return passphraseStore;
    }

    @Override
    @Nullable
    public SshCredential findSshCredential(final String user, final String host) {
        // Returns the first credential in list order that matches.
        return (SshCredential) ((LockableConfig) config).runRead(new ReadWriteAction() {
            public SshCredential run() {
                Iterator iter = sshCredentials.iterator();

                SshCredential sshCredential;
                // Skips entries until one matches. && binds tighter than ||, so a null user
                // matches any user while the host must always be equal. For example, (null, "h")
                // returns the first credential for host h, while ("u", "h") returns only one with
                // user u at host h.
                do {
                    if (!iter.hasNext()) {
                        return null;
                    }

                    sshCredential = (SshCredential) iter.next();
                } while (user != null && !Objects.equals(user, sshCredential.getUser()) || !Objects.equals(host, sshCredential.getHost()));

                return sshCredential;
            }
        });
    }

    @Override
    public void addSshCredential(final SshCredential sshCredential) {
        ((LockableConfig) config).runWrite(new ReadWriteAction() {
            public Void run() {
                // Marked persistent before the scan, so the flag is set on both paths below.
                sshCredential.setPersistent(true);
                Iterator iter = sshCredentials.iterator();

                label63:
                while (true) {
                    while (true) {
                        if (!iter.hasNext()) {
                            break label63;
                        }

                        SshCredential other = (SshCredential) iter.next();
                        // The same instance is already registered: it only gets a node if it lacks
                        // one, and the list stays as it is.
                        if (other == sshCredential) {
                            if (sshCredential.getNode() == null) {
                                sshCredential.setNode(sshCredentialsStore.createNode());
                            }

                            return null;
                        }

                        // Another credential with equal user and host is replaced: it leaves the
                        // list, its node leaves the config, and the scan goes on so that every
                        // such duplicate is removed.
                        if (Objects.equals(sshCredential.getUser(), other.getUser())
                                && Objects.equals(sshCredential.getHost(), other.getHost())) {
                            iter.remove();
                            SettingsNode node = other.getNode();
                            if (node != null) {
                                sshCredentialsStore.remove(node);
                                other.setNode(null);
                            }
                        }
                    }
                }

                // Appended at the end with a freshly created node, replacing any node reference
                // the credential held.
                sshCredentials.add(sshCredential);
                sshCredential.setNode(sshCredentialsStore.createNode());
                return null;
            }
        });
    }

    @Override
    @Nullable
    public HttpPassword findHttpPassword(@NotNull final String baseUrl) {
        return (HttpPassword) ((LockableConfig) config).runRead(new ReadWriteAction() {
            public HttpPassword run() {
                log.debug("Get http password for '" + baseUrl + "'.");
                // The full list reaches the log only when debug is on and trace is on as well,
                // because logHttpPasswords checks trace itself.
                if (log.isDebugEnabled()) {
                    logHttpPasswords();
                }

                Iterator iter = httpPasswords.iterator();

                HttpPassword passwordFinal;
                do {
                    if (!iter.hasNext()) {
                        return null;
                    }

                    // Exact URL equality, no prefix matching; the first password with the URL is
                    // returned.
                    passwordFinal = (HttpPassword) iter.next();
                } while (!Objects.equals(baseUrl, passwordFinal.getUrl()));

                return passwordFinal;
            }
        });
    }

    @Override
    public void addHttpPassword(@NotNull final HttpPassword password) {
        ((LockableConfig) config).runWrite(new ReadWriteAction() {
            public Void run() {
                String baseUrl = password.getUrl();
                log.debug("Add http password for '" + baseUrl + "'.");
                // Runs under the write lock already held, so the nested read and remove calls run
                // inside it.
                HttpPassword oldPassword = findHttpPassword(baseUrl);
                // Identity, not equality: only the very same object counts as already known.
                if (oldPassword == password) {
                    log.debug(" ... already known.");
                    logHttpPasswords();
                    return null;
                } else {
                    // Removes every password stored for this URL, including an equal but distinct
                    // object, so the URL stays unique as it is after loading.
                    removeHttpPassword(baseUrl);
                    // A password that still carries a node is unexpected here; the store is dumped
                    // to the log before it gets a fresh node.
                    if (password.getNode() != null) {
                        log.warn("addAskedPassword for " + baseUrl);
                        printHttpPasswords();
                        log.warn("askedPasswordList: " + ConfigIo.toText(askedPasswordsStore));
                    }

                    // Appended with a new node from askedPasswords, so the password is written to
                    // the config list.
                    httpPasswords.add(password);
                    password.setNode(askedPasswordsStore.createNode());
                    logHttpPasswords();
                    return null;
                }
            }
        });
    }

    @Override
    public void removeHttpPassword(@NotNull final String baseUrl) {
        ((LockableConfig) config).runWrite(new ReadWriteAction() {
            public Void run() {
                log.debug("Remove http password for '" + baseUrl + "'.");
                Iterator iter = httpPasswords.iterator();

                // The scan does not stop at the first match; every password with the URL leaves
                // the list and loses its node.
                while (true) {
                    HttpPassword password;
                    do {
                        if (!iter.hasNext()) {
                            logHttpPasswords();
                            return null;
                        }

                        password = (HttpPassword) iter.next();
                    } while (!Objects.equals(baseUrl, password.getUrl()));

                    iter.remove();
                    SettingsNode node = password.getNode();
                    if (node != null) {
                        askedPasswordsStore.remove(node);
                        password.setNode(null);
                    }
                }
            }
        });
    }

    @Override
    @Nullable
    public SvnStoredCredentials findSvnCredential(String realm) {
        // Prefix match: a credential for realm a/b answers a query for a/b/c.
        return (SvnStoredCredentials) findMatching(realm, svnCredentials);
    }

    @Override
    public void addSvnCredential(SvnStoredCredentials newCredential) {
        addEntry(newCredential, svnCredentials, svnCredentialsStore);
    }

    @Override
    public void removeSvnCredential(String realm) {
        // Exact realm match, unlike the lookup: removing a/b leaves an entry for a/b/c in place.
        removeEntries(realm, svnCredentials, svnCredentialsStore);
    }

    @Override
    @Nullable
    public Realm findSvnClientCertificate(String certRealm) {
        return (Realm) findMatching(certRealm, svnClientCertificates);
    }

    @Override
    public void addSvnClientCertificate(Realm newRealm) {
        addEntry(newRealm, svnClientCertificates, svnSslClientCertificatesStore);
    }

    @Override
    public void removeSvnClientCertificate(String certRealm) {
        removeEntries(certRealm, svnClientCertificates, svnSslClientCertificatesStore);
    }

    @Override
    @Nullable
    public FingerprintRealm findSvnSslFingerprint(String fingerprintRealm) {
        return (FingerprintRealm) findMatching(fingerprintRealm, svnSslFingerprints);
    }

    @Override
    public void addSvnSslFingerprint(FingerprintRealm newRealm) {
        addEntry(newRealm, svnSslFingerprints, svnSslFingerprintsStore);
    }

    @Override
    public void removeSvnSslFingerprint(String fingerprintRealm) {
        removeEntries(fingerprintRealm, svnSslFingerprints, svnSslFingerprintsStore);
    }

    @Override
    public List getCredentialEntries(final PathFormatter ioProvider) {
        // Builds a new list on each call under the read lock: SSH entries first, then HTTP
        // entries, then one entry per SVN credential.
        return Assertions.assertNotNull(
                (List) ((LockableConfig) config).runRead(new ReadWriteAction() {
                    public List run() {
                        List entries = new ArrayList();

                        Object item;
                        // The add runs as the loop update step, after item is assigned in the
                        // body, so each credential is added once.
                        for (Iterator sshIter = sshCredentials.iterator(); sshIter.hasNext(); entries.add(new SshCredentialEntry(CredentialSettings.this, (SshCredential) item, ioProvider))) {
                            item = sshIter.next();
                        }

                        for (Iterator httpIter = httpPasswords.iterator(); httpIter.hasNext(); entries.add(new HttpPasswordEntry(CredentialSettings.this, (HttpPassword) item))) {
                            item = httpIter.next();
                        }

                        // Created once per call and handed to every SvnCredentialEntry, so each
                        // entry sees the owners recorded for all credentials, including those
                        // handled after it.
                        final CommentGraph certificateOwners = CommentGraph.create();
                        final CommentGraph fingerprintOwners = CommentGraph.create();
                        Iterator svnIter = svnCredentials.iterator();

                        while (true) {
                            while (true) {
                                if (!svnIter.hasNext()) {
                                    return entries;
                                }

                                SvnStoredCredentials credential = (SvnStoredCredentials) svnIter.next();
                                String realm = credential.getRealm();
                                // Collects text such as "user: u1, client certificate: <formatted
                                // key path>"; a credential with no user and no certificate gets an
                                // empty description.
                                StringBuilder description = new StringBuilder();
                                String user = credential.getUsername();
                                if (user != null) {
                                    description.append("user: ");
                                    description.append(user);
                                }

                                // A fresh set for each credential, while the owner graphs keep
                                // accumulating across credentials.
                                Set foundCertificates = new HashSet();
                                Iterator certificateIter = svnClientCertificates.iterator();

                                certificateLoop:
                                while (true) {
                                    while (true) {
                                        if (!certificateIter.hasNext()) {
                                            break certificateLoop;
                                        }

                                        Realm certificate = (Realm) certificateIter.next();
                                        Path keyPath = certificate.getKeyFile();
                                        // A certificate counts only when it has a key file and its
                                        // realm prefixes the credential's realm; the same
                                        // certificate can show up under several credentials.
                                        if (keyPath != null && isPathPrefix(certificate.getRealm(), realm)) {
                                            foundCertificates.add(certificate);
                                            // Ownership is recorded per certificate across all
                                            // credentials; on removal only the first recorded
                                            // owner deletes a shared certificate or fingerprint.
                                            certificateOwners.put(certificate, credential);
                                            if (description.length() > 0) {
                                                description.append(", ");
                                            }

                                            description.append("client certificate: ");
                                            description.append(ioProvider.format(PathUtils.fromPath(keyPath)));
                                        }
                                    }
                                }

                                Set foundFingerprints = new HashSet();
                                Iterator fingerprintIter = svnSslFingerprints.iterator();

                                fingerprintLoop:
                                while (true) {
                                    while (true) {
                                        if (!fingerprintIter.hasNext()) {
                                            break fingerprintLoop;
                                        }

                                        FingerprintRealm fingerprint = (FingerprintRealm) fingerprintIter.next();
                                        // Fingerprints need no key file, only a realm that
                                        // prefixes the credential's realm, and they add nothing to
                                        // the description.
                                        if (isPathPrefix(fingerprint.getRealm(), realm)) {
                                            foundFingerprints.add(fingerprint);
                                            fingerprintOwners.put(fingerprint, credential);
                                        }
                                    }
                                }

                                // The entry receives the StringBuilder itself rather than a String
                                // built from it.
                                SvnCredentialEntry entry = new SvnCredentialEntry(CredentialSettings.this, realm, description, credential, foundCertificates, certificateOwners, foundFingerprints, fingerprintOwners);
                                entries.add(entry);
                            }
                        }
                    }
                }));
    }

    @Override
    public void clearAll() {
        ((LockableConfig) config).runWrite(new ReadWriteAction() {
            public Void run() {
                // Each in-memory list is cleared together with its config list, so neither side
                // keeps entries the other lost.
                keyPassphrases.clear();
                privateKeysStore.clear();
                sshCredentials.clear();
                sshCredentialsStore.clear();
                httpPasswords.clear();
                askedPasswordsStore.clear();
                svnCredentials.clear();
                svnCredentialsStore.clear();
                svnClientCertificates.clear();
                svnSslClientCertificatesStore.clear();
                svnSslFingerprints.clear();
                svnSslFingerprintsStore.clear();
                return null;
            }
        });
    }

    @NotNull
    public List getHttpPasswords() {
        // Read-only view of the live list, not a copy; it reflects later changes and is read
        // without the lock.
        return Collections.unmodifiableList(httpPasswords);
    }

    public void flushPassphrases() {
        ((LockableConfig) config).runWrite(new ReadWriteAction() {
            public Void run() {
                // Entries added by getKeyPassword are included; whether each one is saved depends
                // on its isStored flag.
                Iterator iter = keyPassphrases.entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry passphrase = (Map.Entry) iter.next();
                    // only stored passphrases: one entered with the box unticked is kept for the session only
                    if (((SecretValue) passphrase.getValue()).isStored()) {
                        passphraseStore.save((SecretValue) passphrase.getValue());
                    }
                }

                return null;
            }
        });
    }

    /**
     * The node of the private key whose file is the path stored under the key of the node; null
     * when the node refers to no stored key.
     */
    @Nullable
    private SettingsNode findReferencedNode(@NotNull SettingsNode node, @NotNull String key) {
        // Reads the path under the given key of the referring node, then looks for a private-key
        // node whose file is equal to that path.
        final Path path = PartWriter.readPath(key, node);
        if (path == null) {
            return null;
        }
        // Returns the first key node with that file; null when no stored key has it.
        for (Object keyNode : privateKeysStore.getNodes()) {
            if (path.equals(PartWriter.readPath("file", (SettingsNode) keyNode))) {
                return (SettingsNode) keyNode;
            }
        }
        return null;
    }

    /**
     * Drops the passphrase and key node only when no SSH credential or SVN certificate still uses
     * the path.
     */
    final void forgetKeyPath(@Nullable final Path keyPath) {
        // A null path, or one still used by an SSH credential or an SVN certificate, leaves
        // everything in place. The method takes no config lock of its own.
        if (keyPath != null && !isPathInUse(keyPath)) {
            keyPassphrases.remove(keyPath);
            Iterator iter = privateKeysStore.getNodes().iterator();

            while (iter.hasNext()) {
                SettingsNode privateKey = (SettingsNode) iter.next();
                // Removes every key node whose file equals the path, not only the first.
                if (keyPath.equals(PartWriter.readPath("file", privateKey))) {
                    privateKeysStore.remove(privateKey);
                }
            }

        }
    }

    private boolean isPathInUse(Path keyPath) {
        // Checks the SSH credentials first, then the SVN client certificates; the first user found
        // ends the search.
        Iterator iter = sshCredentials.iterator();

        while (iter.hasNext()) {
            SshCredential credential = (SshCredential) iter.next();
            // Compares by value, so an equal but distinct Path object is seen as in use.
            if (keyPath.equals(credential.getPrivateKeyPath())) {
                return true;
            }
        }

        iter = svnClientCertificates.iterator();

        while (iter.hasNext()) {
            Realm certificate = (Realm) iter.next();
            if (keyPath.equals(certificate.getKeyFile())) {
                return true;
            }
        }

        return false;
    }

    private void logHttpPasswords() {
        // Logs the list only when trace is enabled; printHttpPasswords itself logs
        // unconditionally.
        if (log.isTraceEnabled()) {
            printHttpPasswords();
        }

    }

    private void printHttpPasswords() {
        log.trace("Known http passwords:");
        Iterator iter = httpPasswords.iterator();

        while (iter.hasNext()) {
            HttpPassword password = (HttpPassword) iter.next();
            // Logs only the URL, the user and whether the password is known and stored, never the
            // password value.
            log.trace("  '"
                    + password.getUrl()
                    + "' user="
                    + password.getUser()
                    + " passwordKnown="
                    + password.getPassword().isKnown()
                    + " passwordStored="
                    + password.getPassword().isStored());
        }

    }

    // Returns the first entry, in name order, whose realm is a path prefix of the given realm.
    @Nullable
    private SvnCredentials findMatching(@NotNull final String realm, @NotNull final Collection items) {
        return (SvnCredentials) ((LockableConfig) config).runRead(new ReadWriteAction() {
            public SvnCredentials run() {
                // Sorts a copy, so the live list keeps its order. The first match in the sorted
                // order wins, e.g. when realms a and a/b both prefix a/b/c.
                List itemsSorted = CollectionUtils.sorted(items, NameComparator.INSTANCE);
                Iterator iter = itemsSorted.iterator();

                SvnCredentials item;
                do {
                    if (!iter.hasNext()) {
                        return null;
                    }

                    item = (SvnCredentials) iter.next();
                } while (!isPathPrefix(item.getRealm(), realm));

                return item;
            }
        });
    }

    private void addEntry(@NotNull final SvnCredentials newEntry, @NotNull final List entries, final ConfigNode entryStore) {
        ((LockableConfig) config).runWrite(new ReadWriteAction() {
            public Void run() {
                // Replaces any entry with the same realm, then re-sorts and rewrites the config
                // list in name order, so the file matches the in-memory order.
                removeEntries(newEntry.getRealm(), entries, entryStore);
                entries.add(newEntry);
                entries.sort(NameComparator.INSTANCE);
                // An entry with no settings node gets a new one; entries without settings are left
                // out of the rewritten list.
                if (newEntry.getSettings() == null) {
                    newEntry.loadSettings(entryStore.createNode());
                }

                // Collects the nodes in the sorted order of the entries: entries b and a are
                // sorted to a and b, and setNodes then writes the node of a before the node of b.
                List entries2 = new ArrayList();
                Iterator iter = entries.iterator();

                while (iter.hasNext()) {
                    SvnCredentials entry = (SvnCredentials) iter.next();
                    SettingsNode entrySettings = entry.getSettings();
                    if (entrySettings != null) {
                        entries2.add(entrySettings);
                    }
                }

                entryStore.setNodes(entries2);
                return null;
            }
        });
    }

    private void removeEntries(@NotNull final String certRealm, @NotNull final List entries, final ConfigNode entryStore) {
        ((LockableConfig) config).runWrite(new ReadWriteAction() {
            public Void run() {
                // Removes every entry whose realm equals the given one, each together with its
                // node, under the write lock.
                Iterator iter = entries.iterator();

                while (true) {
                    SvnCredentials certificate;
                    do {
                        if (!iter.hasNext()) {
                            return null;
                        }

                        certificate = (SvnCredentials) iter.next();
                    } while (!Objects.equals(certificate.getRealm(), certRealm));

                    // Removed from the list before its node leaves the config; the entry still
                    // keeps its own settings reference.
                    iter.remove();
                    unstore(certificate, entryStore);
                }
            }
        });
    }

    /**
     * Removes this one instance rather than every entry with its realm, and takes no lock of its
     * own.
     */
    final void removeEntry(SvnCredentials credential, List entries, ConfigNode entryStore) {
        entries.remove(credential);
        unstore(credential, entryStore);
    }

    /**
     * An entry without a settings node has nothing in the config to remove.
     */
    private void unstore(SvnCredentials credential, ConfigNode entryStore) {
        SettingsNode node = credential.getSettings();
        if (node != null) {
            entryStore.remove(node);
        }

    }

    /**
     * Compares whole "/"-separated segments: "a/b" is a prefix of "a/b/c" but not of "a/bc". split
     * drops trailing empty parts, so "a/b/" behaves like "a/b".
     */
    private static boolean isPathPrefix(String prefixPath, String longPath) {
        String[] longParts = longPath.split("/");
        String[] shortParts = prefixPath.split("/");
        // A prefix with more segments than the longer path can never match.
        if (longParts.length < shortParts.length) {
            return false;
        } else {
            for (int i = 0; i < shortParts.length; ++i) {
                if (!shortParts[i].equals(longParts[i])) {
                    return false;
                }
            }

            return true;
        }
    }
}
