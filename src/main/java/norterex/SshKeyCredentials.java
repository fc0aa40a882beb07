/*
 * Holds the user name, the private key file and an optional passphrase for an SSH login with a
 * key; all three are set once, at construction, and the getters return them as given.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * SSH login with a private key file and its passphrase.
 */
public final class SshKeyCredentials extends SshCredentials {

    @NotNull
    private final File keyFile;
    @Nullable
    private final String passphrase;

    public SshKeyCredentials(@NotNull String userName, @NotNull File keyFile, @Nullable String passphrase) {
        super(userName);
        this.keyFile = keyFile;
        this.passphrase = passphrase;
    }

    @NotNull
    public File getKeyFile() {
        return keyFile;
    }

    @Nullable
    public String getPassphrase() {
        return passphrase;
    }
}
