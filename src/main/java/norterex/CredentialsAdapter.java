package norterex;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

/**
 * Opens Git-SVN repositories with the file system settings of a repository environment.
 */
public final class CredentialsAdapter implements AccessChecker {
    @NotNull
    private final GitCredentials credentials;

    public CredentialsAdapter(@NotNull GitCredentials credentials) {
        this.credentials = credentials;
    }

    @NotNull
    @Override
    public FS getFS() {
        return credentials.getCache().getFs();
    }
}
