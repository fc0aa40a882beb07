package norterex;

import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves branch tips and commit parents of a repository into {@link Commit}s.
 */
public final class BranchTipResolver {
    private final GitSvnRepository repository;

    public BranchTipResolver(@NotNull GitSvnRepository repository) {
        this.repository = repository;
    }

    /** The tip commit of the branch, with its parents, or null if the branch does not resolve. */
    @Nullable
    public Commit resolve(@NotNull Branch ref) {
        final GitObjectId id = repository.findCommitId(ref);
        return id != null ? new Commit(this, repository.getCommit(id)) : null;
    }

    /** The parents of the commit, each resolved lazily itself. */
    @NotNull
    public List resolveParents(@NotNull GitObjectId id) {
        final RevCommit commit = repository.getCommit(id);
        return new Commit(this, commit).getParents();
    }
}
