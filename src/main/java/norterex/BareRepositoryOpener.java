package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the git-svn repository of a Git repository that is open already, through its
 * administrative directory.
 */
public final class BareRepositoryOpener {

    private BareRepositoryOpener() {
    }

    @NotNull
    public static GitSvnRepository open(@NotNull GitRepository repository, @Nullable SvnAuthCallback authCallback,
                                        @NotNull AccessChecker accessChecker) {
        return GitSvnRepository.open(repository.getRepository().getDirectory(), authCallback, accessChecker);
    }
}
