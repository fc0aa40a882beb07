package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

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
     * Makes the secrets readable with the master password; false when it is not the right one.
     */
    default boolean unlock(@NotNull String masterPassword) {
        return false;
    }

    /**
     * Encrypts the secrets with the new master password from the next save on.
     */
    default void setMasterPassword(@NotNull String masterPassword) {
        throw new UnsupportedOperationException();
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
     * With a master password the values are AES-GCM encrypted with a key derived from it
     * (PBKDF2), and they stay locked until the master password is entered.
 * HTTP passwords are kept for the session; their secrets are written like any other secret.
     */
    final class PasswordFile implements PasswordStore {
        private static final String SECRET_PREFIX = "secret.";
        private static final String SALT = "master.salt";
        private static final String CHECK = "master.check";
        private static final String CHECK_VALUE = "norterex";

        private final Path file;
        private final Properties values;
        /** The id each secret of this store is kept under. */
        private final Map<SecretValue, String> ids = new IdentityHashMap<>();
        private final Map<String, SecretValue> pending = new HashMap<>();
        private final Map<String, HttpPassword> httpPasswords = new HashMap<>();
        private boolean changed;
        /** The key of the master password once entered; null while locked or without one. */
        @Nullable
        private SecretKey key;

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
        public synchronized SecretValue load(@NotNull SettingsNode node, @NotNull String key) {
            final String id = node.getString(key, null);
            if (id == null) {
                return create();
            }
            final String stored = values.getProperty(SECRET_PREFIX + id);
            // An encrypted value stays locked until the master password is entered.
            final SecretValue secret = stored != null && !canAccess(null) ? new Locked(this)
                    : new SecretValue(stored == null || this.key == null ? stored : decrypt(this.key, stored), stored != null);
            ids.put(secret, id);
            return secret;
        }

        @Override
        public synchronized void save(@NotNull SettingsNode node, @NotNull String key, @Nullable SecretValue secret) {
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
            pending.put(idOf(secret), secret);
        }

        @NotNull
        private String idOf(@NotNull SecretValue secret) {
            return ids.computeIfAbsent(secret, s -> UUID.randomUUID().toString());
        }

        @Override
        public synchronized boolean isStoredInPlainText() {
            return values.getProperty(SALT) == null;
        }

        /**
         * The secrets can be read when they are plain or the master password was entered.
         */
        @Override
        public synchronized boolean canAccess(@Nullable ClientCertificate certificate) {
            return isStoredInPlainText() || key != null;
        }

        /**
         * Asks for the master password through the unlocker with a locked secret of this store.
         */
        @Override
        public void requestMasterPassword(@NotNull ClientCertificate unlocker, @NotNull Runnable whenUnlocked) {
            if (!canAccess(unlocker)) {
                unlocker.unlock(new Locked(this));
            }
            if (canAccess(unlocker)) {
                whenUnlocked.run();
            }
        }

        @Override
        public synchronized boolean unlock(@NotNull String masterPassword) {
            if (isStoredInPlainText()) {
                return true;
            }
            final SecretKey candidate = deriveKey(masterPassword, Base64.getDecoder().decode(values.getProperty(SALT)));
            if (!CHECK_VALUE.equals(decrypt(candidate, values.getProperty(CHECK, "")))) {
                return false;
            }
            key = candidate;
            for (Map.Entry<SecretValue, String> entry : ids.entrySet()) {
                final String stored = values.getProperty(SECRET_PREFIX + entry.getValue());
                if (stored != null && !entry.getKey().isLoaded()) {
                    entry.getKey().setValue(decrypt(candidate, stored));
                }
            }
            return true;
        }

        @Override
        public synchronized void setMasterPassword(@NotNull String masterPassword) {
            if (!canAccess(null)) {
                throw new IllegalStateException("The stored secrets are locked.");
            }
            final byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            final SecretKey newKey = deriveKey(masterPassword, salt);
            for (String name : values.stringPropertyNames()) {
                if (name.startsWith(SECRET_PREFIX)) {
                    final String plain = key != null ? decrypt(key, values.getProperty(name)) : values.getProperty(name);
                    values.setProperty(name, encrypt(newKey, plain != null ? plain : ""));
                }
            }
            values.setProperty(SALT, Base64.getEncoder().encodeToString(salt));
            values.setProperty(CHECK, encrypt(newKey, CHECK_VALUE));
            key = newKey;
            changed = true;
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

        /**
         * Values of a locked store stay pending until the master password is entered.
         */
        @Override
        public synchronized void flush() {
            if (!canAccess(null)) {
                return;
            }
            for (Map.Entry<String, SecretValue> entry : pending.entrySet()) {
                final String value = entry.getValue().getValue();
                final String name = SECRET_PREFIX + entry.getKey();
                final String previous = key != null && values.getProperty(name) != null ? decrypt(key, values.getProperty(name)) : values.getProperty(name);
                if (value != null) {
                    values.setProperty(name, key != null ? encrypt(key, value) : value);
                } else {
                    values.remove(name);
                }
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
            Files.deleteIfExists(temp);
            if (temp.getFileSystem().supportedFileAttributeViews().contains("posix")) {
                Files.createFile(temp, PosixFilePermissions.asFileAttribute(EnumSet.of(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE)));
            }
            try (OutputStream out = Files.newOutputStream(temp)) {
                values.store(out, null);
            }
            if (Files.getFileStore(temp).supportsFileAttributeView(PosixFileAttributeView.class)) {
                Files.setPosixFilePermissions(temp, EnumSet.of(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE));
            }
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            changed = false;
        }

        @NotNull
        private static SecretKey deriveKey(@NotNull String password, @NotNull byte[] salt) {
            try {
                final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
                final byte[] encoded = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 100_000, 256)).getEncoded();
                return new SecretKeySpec(encoded, "AES");
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        @NotNull
        private static String encrypt(@NotNull SecretKey key, @NotNull String value) {
            try {
                final byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
                final byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
                final byte[] all = Arrays.copyOf(iv, iv.length + encrypted.length);
                System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
                return Base64.getEncoder().encodeToString(all);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The plain value, null when the key does not fit. */
        @Nullable
        private static String decrypt(@NotNull SecretKey key, @NotNull String stored) {
            try {
                final byte[] all = Base64.getDecoder().decode(stored);
                final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, all, 0, 12));
                return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return null;
            }
        }
    }

    /**
     * A secret of a store that is locked by its master password; unlocking it unlocks the store.
     */
    final class Locked extends SecretValue {
        @NotNull
        private final PasswordStore store;

        Locked(@NotNull PasswordStore store) {
            super(null, true);
            this.store = store;
        }

        @NotNull
        public PasswordStore getStore() {
            return store;
        }
    }
}
