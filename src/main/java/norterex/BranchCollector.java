package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the branches that a commit being edited belongs to.
 */
public final class BranchCollector {

    private BranchCollector() {
    }

    /**
     * The current branch when the commit is the one checked out; no branch for a commit elsewhere
     * or on a detached HEAD.
     */
    @NotNull
    public static Set<GitRef> collect(@NotNull GitCommitInfo info, @NotNull LocalGitRepository repository) {
        final GitRef branch = repository.getCurrentBranch();
        if (branch == null || !info.getCommitId().equals(repository.resolveHead())) {
            return Collections.emptySet();
        }
        return Collections.singleton(branch);
    }
}
