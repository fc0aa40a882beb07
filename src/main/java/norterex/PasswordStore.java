package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The store of the passwords the application remembers: settings nodes refer to a secret by an
 * id, and the values are kept in a separate file that is written only by save.
 */
public interface PasswordStore extends CredentialStore, HostingContext {

    /** The stored password of the HTTP(S) base URL, null when there is none. */
    @Nullable
    HttpPassword findHttpPassword(@NotNull String baseUrl);

    void addHttpPassword(@NotNull HttpPassword password);

    void removeHttpPassword(@NotNull String baseUrl);

    /**
     * Takes over the values of secrets changed in memory, so that save writes them.
     */
    void flush();

    /**
     * Writes the password file if a secret changed since it was read.
     */
    void save() throws IOException;

    /**
     * Asks for the master password through the unlocker where the store needs one, then runs the
     * action; when the user cancels, the action does not run.
     */
    default void requestMasterPassword(@NotNull ClientCertificate unlocker, @NotNull Runnable whenUnlocked) {
        if (canAccess(unlocker)) {
            whenUnlocked.run();
        }
    }

    @Override
    default boolean isStoredInPlainText() {
        return false;
    }

    /**
     * Reads the password file; a missing file gives an empty store.
     */
    @NotNull
    static PasswordStore load(@NotNull Path file) throws IOException {
        final Properties values = new Properties();
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                values.load(in);
            }
        }
        return new PasswordFile(file, values);
    }

    /**
     * An empty store for the file, e.g. when the file could not be read; save replaces it.
     */
    @NotNull
    static PasswordStore createEmpty(@NotNull Path file) {
        return new PasswordFile(file, new Properties());
    }

    /**
     * The password file: a properties file of secret ids and values, readable only by its owner.
 * HTTP passwords are kept for the session; their secrets are written like any other secret.
     */
    final class PasswordFile implements PasswordStore {
        private static final String SECRET_PREFIX = "secret.";

        private final Path file;
        private final Properties values;
        /** The id each secret of this store is kept under. */
        private final Map<SecretValue, String> ids = new IdentityHashMap<>();
        private final Map<SecretValue, String> pending = new IdentityHashMap<>();
        private final Map<String, HttpPassword> httpPasswords = new HashMap<>();
        private boolean changed;

        PasswordFile(@NotNull Path file, @NotNull Properties values) {
            this.file = file;
            this.values = values;
        }

        @NotNull
        @Override
        public synchronized SecretValue create() {
            final SecretValue secret = new SecretValue(null, false);
            ids.put(secret, UUID.randomUUID().toString());
            return secret;
        }

        @NotNull
        @Override
        public synchronized SecretValue load(@NotNull Config2 node, @NotNull String key) {
            final String id = node.getString(key, null);
            if (id == null) {
                return create();
            }
            final String value = values.getProperty(SECRET_PREFIX + id);
            final SecretValue secret = new SecretValue(value, value != null);
            ids.put(secret, id);
            return secret;
        }

        @Override
        public synchronized void save(@NotNull Config2 node, @NotNull String key, @Nullable SecretValue secret) {
            // An account without such a secret (e.g. no client certificate password) hands in
            // null: nothing is kept for the key.
            if (secret == null) {
                node.remove(key);
                return;
            }
            node.putString(key, idOf(secret));
            save(secret);
        }

        @Override
        public synchronized void save(@NotNull SecretValue secret) {
            pending.put(secret, idOf(secret));
        }

        @NotNull
        private String idOf(@NotNull SecretValue secret) {
            return ids.computeIfAbsent(secret, s -> UUID.randomUUID().toString());
        }

        @Override
        public boolean isStoredInPlainText() {
            return true;
        }

        /**
         * The secrets of this file need no unlocking.
         */
        @Override
        public boolean canAccess(@Nullable ClientCertificate certificate) {
            return true;
        }

        @Nullable
        @Override
        public synchronized HttpPassword findHttpPassword(@NotNull String baseUrl) {
            return httpPasswords.get(baseUrl);
        }

        @Override
        public synchronized void addHttpPassword(@NotNull HttpPassword password) {
            httpPasswords.put(password.getUrl(), password);
        }

        @Override
        public synchronized void removeHttpPassword(@NotNull String baseUrl) {
            httpPasswords.remove(baseUrl);
        }

        @Override
        public synchronized void flush() {
            for (Map.Entry<SecretValue, String> entry : pending.entrySet()) {
                final String value = entry.getKey().getValue();
                final String name = SECRET_PREFIX + entry.getValue();
                final Object previous = value != null ? values.setProperty(name, value) : values.remove(name);
                changed |= value != null ? !value.equals(previous) : previous != null;
            }
            pending.clear();
        }

        @Override
        public synchronized void save() throws IOException {
            flush();
            if (!changed) {
                return;
            }
            final Path parent = file.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            final Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            try (OutputStream out = Files.newOutputStream(temp)) {
                values.store(out, null);
            }
            if (Files.getFileStore(temp).supportsFileAttributeView(PosixFileAttributeView.class)) {
                Files.setPosixFilePermissions(temp, EnumSet.of(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE));
            }
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            changed = false;
        }
    }
}
