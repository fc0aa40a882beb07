package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * User name and password handed out for one SVN login attempt.
 */
public final class SslCredentials {

    @Nullable
    private final String userName;
    @Nullable
    private final String password;

    public SslCredentials(@Nullable String userName, @Nullable String password) {
        this.userName = userName;
        this.password = password;
    }

    @Nullable
    public String getUserName() {
        return userName;
    }

    @Nullable
    public String getPassword() {
        return password;
    }
}
