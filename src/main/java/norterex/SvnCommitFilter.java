/*
 * JGit revision filter that keeps only the commits for which the repository view finds Subversion
 * metadata under the commit's id.
 */
package norterex;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.jetbrains.annotations.NotNull;

/**
 * Accepts the commits that came from Subversion, i.e. those with Subversion metadata.
 */
public class SvnCommitFilter extends RevFilter {

    @NotNull
    private final GitSvnRepository repo;

    public SvnCommitFilter(@NotNull GitSvnRepository repo) {
        this.repo = repo;
    }

    @Override
    public boolean include(RevWalk walker, RevCommit commit) {
        // Each commit costs one metadata lookup, and a null result drops the commit from the walk.
        return repo.getRepositoryView().findMetadata(GitObjectId.fromNonNullId(commit)) != null;
    }

    @Override
    public RevFilter clone() {
        // The filter keeps no state per walk, so a copy needs only the same repository.
        return new SvnCommitFilter(repo);
    }

    @Override
    public String toString() {
        return "SVN_COMMITS";
    }
}
