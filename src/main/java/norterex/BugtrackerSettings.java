/*
 * Keeps bug tracker credentials, certificate sessions and accepted server certificate fingerprints
 * as in-memory lists mirrored in three list sections of the config file, plus a secrets section
 * read through the password store. The constructor loads each list once; the store methods replace
 * the entry of the same URL or host, and persist pushes every entry and fingerprint back into the
 * config nodes. Lookups, stores and persist synchronize on this object, so a replacement does not
 * interleave with a scan.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The bug tracker logins, sessions, accepted server certificates and other secrets, kept in
 * bugtracker.yml; the passwords themselves go to the password store.
 */
public final class BugtrackerSettings extends ConfigFileBase implements BugtrackerStore {
    @NotNull
    private final PasswordStore passwordStore;
    /**
     * Each node of these lists belongs to one entry; an entry's getSettings gives its node back,
     * which is how a replaced entry's node is found and removed.
     */
    private final ConfigNode credentialsStore;
    private final ConfigNode sessionsStore;
    private final ConfigNode certificatesStore;
    private final SettingsNode secretsNode;
    private final List<BugtrackerCredentials> credentials = new ArrayList<>();
    private final List<BugtrackerSession> sessions = new ArrayList<>();
    private final List<Fingerprint> certificates = new ArrayList<>();

    @NotNull
    public static BugtrackerSettings create(@NotNull Path file, @NotNull String legacyFileName, @Nullable SettingsChangeListener listener,
                                            @NotNull PasswordStore passwordStore, @NotNull Set unreadable) {
        return new BugtrackerSettings(file, legacyFileName, listener, passwordStore, unreadable);
    }

    private BugtrackerSettings(@NotNull Path file, @NotNull String legacyFileName, @Nullable SettingsChangeListener listener,
                               @NotNull PasswordStore passwordStore, @NotNull Set unreadable) {
        super(file, listener, legacyFileName, unreadable);
        this.passwordStore = passwordStore;

        credentialsStore = config.getList("credentials");
        for (Object o : credentialsStore.getNodes()) {
            final BugtrackerCredentials entry = BugtrackerCredentials.load((SettingsNode) o, passwordStore);
            // Nodes for which load returns null, such as one without a url, get no entry; the node
            // itself stays in the list.
            if (entry != null) {
                credentials.add(entry);
            }
        }

        sessionsStore = config.getList("sessions");
        for (Object o : sessionsStore.getNodes()) {
            final BugtrackerSession entry = BugtrackerSession.load((SettingsNode) o, passwordStore);
            if (entry != null) {
                sessions.add(entry);
            }
        }

        certificatesStore = config.getList("certificates");
        for (Object o : certificatesStore.getNodes()) {
            final SettingsNode node = (SettingsNode) o;
            final String hostname = node.getString("hostname", null);
            final String digest = node.getString("digest", null);
            // Both fields are needed; an incomplete node is ignored here and, because
            // writeCertificates rebuilds the whole list, is dropped at the next write.
            if (hostname != null && digest != null) {
                certificates.add(Fingerprint.of(hostname, digest));
            }
        }

        secretsNode = config.getSection("secrets");
    }

    @Override
    public CredentialStore getSettings() {
        return passwordStore;
    }

    /**
     * Where bug tracker data other than settings is kept.
     */
    @Override
    public Path getDataDirectory() {
        // For a settings file .../bugtracker.yml this gives the directory .../bugtracker beside
        // it.
        return file.resolveSibling("bugtracker");
    }

    @Nullable
    @Override
    public synchronized BugtrackerCredentials findCredentials(@NotNull String url) {
        for (BugtrackerCredentials entry : credentials) {
            // Exact string equality: URLs that differ only in case or a trailing slash are
            // separate entries.
            if (entry.getUrl().equals(url)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Replaces the credentials of the same URL.
     */
    @Override
    public synchronized void storeCredentials(@NotNull BugtrackerCredentials entry) {
        final BugtrackerCredentials old = findCredentials(entry.getUrl());
        // Storing the entry that is already registered does nothing, so it keeps its node.
        if (old == entry) {
            return;
        }
        if (old != null) {
            credentials.remove(old);
            // The old node is removed only if the old entry has one; the new entry is always bound
            // to a fresh node through loadSettings.
            if (old.getSettings() != null) {
                credentialsStore.remove(old.getSettings());
            }
        }
        credentials.add(entry);
        entry.loadSettings(credentialsStore.createNode());
    }

    @Nullable
    @Override
    public synchronized BugtrackerSession findSession(String url) {
        for (BugtrackerSession session : sessions) {
            if (session.getUrl().equals(url)) {
                return session;
            }
        }
        return null;
    }

    /**
     * Replaces the session of the same URL.
     */
    @Override
    public synchronized void storeSession(BugtrackerSession session) {
        final BugtrackerSession old = findSession(session.getUrl());
        // Same replacement rule as for credentials, keyed by the session URL.
        if (old == session) {
            return;
        }
        if (old != null) {
            sessions.remove(old);
            if (old.getSettings() != null) {
                sessionsStore.remove(old.getSettings());
            }
        }
        sessions.add(session);
        session.loadSettings(sessionsStore.createNode());
    }

    @Nullable
    @Override
    public synchronized Fingerprint findCertificate(String hostname) {
        for (Fingerprint fingerprint : certificates) {
            if (fingerprint.getHostname().equals(hostname)) {
                return fingerprint;
            }
        }
        return null;
    }

    /**
     * Replaces the accepted certificate of the same host.
     */
    @Override
    public synchronized void storeCertificate(Fingerprint fingerprint) {
        final Fingerprint old = findCertificate(fingerprint.getHostname());
        if (old != null) {
            certificates.remove(old);
        }
        // The new fingerprint goes to the end: with hosts a and b stored, storing a again gives
        // the order b, a, which is also the order written out.
        certificates.add(fingerprint);
        // Fingerprints have no nodes of their own, so every change rewrites the whole certificates
        // list.
        writeCertificates();
    }

    @Nullable
    @Override
    public synchronized String getSecret(String key) {
        return passwordStore.load(secretsNode, key).getValue();
    }

    @Override
    public synchronized void setSecret(String key, String value) {
        // The stored secret is loaded first so the same holder is saved back under its key with
        // the new value.
        final SecretValue secret = passwordStore.load(secretsNode, key);
        secret.setValue(value);
        passwordStore.save(secretsNode, key, secret);
    }

    /**
     * Writes the entries into their settings nodes, so that the next sync stores them.
     */
    public synchronized void persist() {
        for (BugtrackerCredentials entry : credentials) {
            final SettingsNode node = entry.getSettings();
            // An entry without a node gets a new one in its list; the others are written into the
            // node they already have.
            entry.loadSettings(node != null ? node : credentialsStore.createNode());
        }
        for (BugtrackerSession session : sessions) {
            final SettingsNode node = session.getSettings();
            session.loadSettings(node != null ? node : sessionsStore.createNode());
        }
        writeCertificates();
    }

    private void writeCertificates() {
        // Copying the node list first keeps removal from changing the list being iterated;
        // afterwards one node per fingerprint is created in list order.
        for (Object o : new ArrayList<Object>(certificatesStore.getNodes())) {
            certificatesStore.remove((SettingsNode) o);
        }
        for (Fingerprint fingerprint : certificates) {
            final SettingsNode node = certificatesStore.createNode();
            node.putString("hostname", fingerprint.getHostname());
            node.putString("digest", fingerprint.getDigest());
        }
    }
}
