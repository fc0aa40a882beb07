package norterex;

import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeCommand;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.jetbrains.annotations.NotNull;

/**
 * Working-tree operations of a Git-SVN repository carried out with JGit.
 */
public final class GitRepoOperations {

    public static final GitRepoOperations INSTANCE = new GitRepoOperations();

    private GitRepoOperations() {
    }

    /**
     * Squashes the given commits into one new commit: resets hard to the first of them, merges
     * all of them without committing and commits the result.
     */
    public void applyAll(@NotNull GitSvnRepository repo, @NotNull List commits) throws PushFailure {
        final Git git = Git.wrap(repo.getRepository());
        try {
            git.reset()
                    .setMode(ResetCommand.ResetType.HARD)
                    .setRef(((GitObjectId) commits.get(0)).getObjectId().getName())
                    .call();

            final MergeCommand merge = git.merge()
                    .setCommit(false)
                    .setSquash(true);
            for (GitObjectId commit : (List<GitObjectId>) commits) {
                merge.include(commit.getObjectId());
            }
            merge.call();

            git.commit()
                    .setMessage("Message")
                    .setAll(true)
                    .call();
        } catch (GitAPIException e) {
            throw new PushFailure("An error occurred while merge: " + e.getMessage());
        }
    }
}
