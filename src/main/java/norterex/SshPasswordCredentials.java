/*
 * Holds the user name and a possibly null password for an SSH login with a password; both are set
 * once and returned as given.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * SSH login with a password.
 */
public final class SshPasswordCredentials extends SshCredentials {

    @Nullable
    private final String password;

    public SshPasswordCredentials(@NotNull String userName, @Nullable String password) {
        super(userName);
        this.password = password;
    }

    @Nullable
    public String getPassword() {
        return password;
    }
}
