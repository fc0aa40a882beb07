/*
 * Pairs a repository's client environment with a Subversion authentication callback, so both can
 * be passed on as one value. Both are fixed at construction and returned unchanged by the getters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The Subversion commands of a repository's client environment, authenticating through the
 * given callback.
 */
public final class SvnCommands {

    @NotNull
    private final RepositoryClientEnvironment environment;
    @NotNull
    private final SvnAuthCallback authCallback;

    public SvnCommands(@NotNull RepositoryClientEnvironment environment, @NotNull SvnAuthCallback authCallback) {
        this.environment = environment;
        this.authCallback = authCallback;
    }

    @NotNull
    public RepositoryClientEnvironment getEnvironment() {
        return environment;
    }

    @NotNull
    public SvnAuthCallback getAuthCallback() {
        return authCallback;
    }
}
