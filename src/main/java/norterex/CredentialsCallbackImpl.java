package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The SVN settings of a repository opened only to read its configuration, backed by the
 * repository's Git credentials.
 */
final class CredentialsCallbackImpl implements AccessChecker {
    private final GitCredentials credentials;

    CredentialsCallbackImpl(@NotNull GitCredentials credentials) {
        this.credentials = credentials;
    }

    @NotNull
    GitCredentials getCredentials() {
        return credentials;
    }
}
