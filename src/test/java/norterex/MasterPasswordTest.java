package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The password file with a master password: a stored password is written encrypted, stays
 * locked after a restart until the right master password is entered, and is then readable again.
 */
class MasterPasswordTest {

    @TempDir
    Path dir;

    @Test
    void storedPasswordIsEncryptedAndUnlockedByTheMasterPassword() throws Exception {
        final Path file = dir.resolve("passwords");
        final SettingsNode credentials = new RootSettings();
        final PasswordStore store = PasswordStore.load(file);
        final SecretValue secret = store.create();
        secret.setValue("pw-secret");
        store.save(credentials, "password", secret);
        store.save();
        assertTrue(Files.readString(file).contains("pw-secret"));

        store.setMasterPassword("master");
        store.save();
        assertFalse(Files.readString(file).contains("pw-secret"));
        assertFalse(store.isStoredInPlainText());

        // a restart: the secret is stored but locked
        final PasswordStore reloaded = PasswordStore.load(file);
        final SecretValue password = reloaded.load(credentials, "password");
        assertTrue(password.isStored());
        assertNull(password.getValue());
        assertFalse(reloaded.canAccess(null));
        assertFalse(password.unlock(null));

        assertFalse(reloaded.unlock("wrong"));
        assertNull(password.getValue());
        assertTrue(reloaded.unlock("master"));
        assertEquals("pw-secret", password.getValue());

        // a new secret is written encrypted too
        final SecretValue added = reloaded.create();
        added.setValue("second-secret");
        reloaded.save(credentials, "other", added);
        reloaded.save();
        assertFalse(Files.readString(file).contains("second-secret"));
        final PasswordStore third = PasswordStore.load(file);
        assertTrue(third.unlock("master"));
        assertEquals("second-secret", third.load(credentials, "other").getValue());
    }
}
