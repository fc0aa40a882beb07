package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The revision to merge for a branch of the repository configuration.
 */
public final class MergeRevisions {

    private MergeRevisions() {
    }

    /**
     * The revision to merge for a commit of the log: a local branch on it, else a remote branch on
     * it, so that the merge names the branch; the commit itself when no branch points to it.
     */
    @NotNull
    public static GitRevision of(@NotNull LogGraphCommit commit) {
        GitRef remoteBranch = null;
        for (CommitRowRef commitRef : commit.getRefs()) {
            final GitRef ref = commitRef.getRefName();
            if (ref.isLocalBranch()) {
                return ref;
            }
            if (remoteBranch == null && ref.isRemoteBranch(false)) {
                remoteBranch = ref;
            }
        }
        return remoteBranch != null ? remoteBranch : new CommitIdView(Assertions.notNull(commit.getCommitId()));
    }

    /**
     * The branch's ref; a branch without one (Mercurial) is named by its branch name.
     */
    @NotNull
    public static GitRevision of(@NotNull BranchEntry entry) {
        final GitRef branch = entry.getBranch();
        return branch != null ? branch : GitRef.branch(entry.getName());
    }
}
