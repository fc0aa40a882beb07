package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A remote of a repository that a hosting provider serves, with the provider's configuration for
 * it.
 */
public interface HostedRemoteConfig {

    /**
     * The name of the remote, e.g. "origin".
     */
    @NotNull
    String getName();

    /**
     * Whether this remote is preferred over the repository's other hosted remotes, e.g. for
     * commit links.
     */
    boolean isPreferred();

    /**
     * The provider configuration, e.g. the account, the remote belongs to.
     */
    @NotNull
    AbstractRemote getConfig();

    /**
     * The repository on the server the remote points to.
     */
    @NotNull
    RemoteRepo getRemote();
}
