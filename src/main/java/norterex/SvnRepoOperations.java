package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The hooks of a Git-SVN repository with a working tree: rebasing, resetting and squashing run as
 * Git commands in the working tree through the file operations; queries go to them as well.
 */
final class SvnRepoOperations extends RepoDelegate {
    @NotNull
    private final SvnFileOperations fileOperations;

    SvnRepoOperations(@NotNull SvnFileOperations fileOperations) {
        super(fileOperations);
        this.fileOperations = fileOperations;
    }

    /**
     * Before the commits are rewritten, the index and working tree must hold nothing that is not
     * committed: the file operations check them out and make sure they are clean.
     */
    @Override
    public void clearIndex(GitSvnRepository repo) {
        fileOperations.deleteFile(repo.getGitDir().getWorkTree());
    }

    @Override
    public void rebaseOnto(GitSvnRepository repo, @Nullable CommitTarget target, GitObjectId base, GitObjectId newBase) {
        fileOperations.replaceFileRevision(repo.getGitDir().getWorkTree(), target, base, newBase);
    }

    @Override
    public void readTreeIntoIndex(GitSvnRepository repo, @NotNull CommitTarget target, boolean updateWorkTree) {
        fileOperations.applyFileChange(repo.getGitDir().getWorkTree(), target, updateWorkTree);
    }

    @Override
    public void applyAll(GitSvnRepository repo, List commits) throws PushFailure {
        fileOperations.applyFileChanges(repo.getGitDir().getWorkTree(), commits);
    }
}
