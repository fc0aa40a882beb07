package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * SSH credentials handed out for one SVN authentication attempt; the handle is given back when the
 * attempt is acknowledged.
 */
public abstract class SshCredentials {

    @NotNull
    private final String userName;

    protected SshCredentials(@NotNull String userName) {
        this.userName = userName;
    }

    @NotNull
    public String getUserName() {
        return userName;
    }
}
