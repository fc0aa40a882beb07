package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings of an svn+ssh style tunnel: the user name the tunnel logs in with.
 */
public final class TunnelSpec {

    @NotNull
    private final String userName;

    public TunnelSpec(@NotNull String userName) {
        this.userName = userName;
    }

    @NotNull
    public String getUserName() {
        return userName;
    }
}
