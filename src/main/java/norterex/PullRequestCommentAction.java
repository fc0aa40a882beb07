/*
 * Posts a comment on one line of a file in a commit, either as a pull request review comment or as
 * a plain commit comment. addComment diffs the commit against its first parent with full context
 * and looks up a pull request whose merge commit this is. It then feeds the diff to a DiffParser
 * whose CommentPositionListener uploads the comment when it reaches the target line. If no line
 * matched, the pull request case fails, while a plain commit gets the comment by line number
 * instead. The listener reads the package-private fields directly.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PullRequestCommentAction extends GitHubActionBase {
    /**
     * Commit id of the target; the listener also passes it to commentOnCommit.
     */
    final CommitId path;
    /**
     * Zero-based line in the new file; one is added before it is compared with diff line numbers
     * and before the fallback post.
     */
    final int lineNumber;
    /**
     * Compared with each diff line's path in the listener and sent along with every comment.
     */
    final RepoPath repository;
    final String commentText;

    private final GitHubHostingProvider pullRequestCache;

    public PullRequestCommentAction(GitHubHostingProvider pullRequestCache, ServiceLocator locator, CommitId commit, int lineNumber, RepoPath path, String commentText) {
        super(locator);
        this.pullRequestCache = pullRequestCache;
        this.path = commit;
        this.lineNumber = lineNumber;
        this.repository = path;
        this.commentText = commentText;
    }

    @Override
    protected void addComment(@NotNull RootedRepository graph, @NotNull RepositoryApi api, @NotNull RepositoryClientEnvironment environment, @NotNull Output output, @NotNull OperationChangeListener changeListener, @NotNull RefreshListener refreshListener, @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor monitor, @NotNull DialogParent dialogParent) throws IOException, OperationFailedException {
        final LocalGitRepository repo = environment.getRepositoryHandle();
        final GitStatusCommand statusCommand = environment.newGitStatusCommand();

        final GitCommitInfo commit = repo.getCommit(path);
        final List<CommitId> parents = commit.getParents();
        final byte[] diffBytes;
        try {
            // A root commit has no parents, so null is passed as the base of the diff.
            diffBytes = statusCommand.getDiff(path, parents.size() > 0 ? parents.get(0) : null, PullRequestCacheEntry.FULL_CONTEXT.getContextLines());
        } catch (GitException e) {
            // Every GitException from the diff is reported with this one message.
            throw new OperationFailedException("Diff is too large to be processed.");
        }

        // Array so the listener can set a flag that stays readable here after parsing.
        final boolean[] addedFlag = { false };
        final PullRequest pullRequest = findPullRequest(path, api, environment.getRepositoryHandle());

        final PatchListener applier = new CommentPositionListener(this, addedFlag, pullRequest, api);

        final DiffParser parser = new DiffParser(applier);

        // Parse loaded diff; the listener performs the actual comment upload
        parser.parse(new ByteArrayInputStream(diffBytes));

        if (addedFlag[0]) {
            return;
        }

        // Within a pull request, no line-number fallback is tried.
        if (pullRequest != null) {
            throw new OperationFailedException("Can't add pull request comment at selected location.", "Pull request comments can only be added for modified lines.");
        }

        LOG.debug("No patch position found for " + lineNumber + ", adding at the line number instead.");

        api.commentOnCommit(path, repository, null, lineNumber + 1, commentText);
    }

    // Finds the pull request of a merge commit; throws an exception if it can't be verified
    @Nullable
    private PullRequest findPullRequest(CommitId commit, RepositoryApi api, LocalGitRepository repositoryHandle) throws IOException, OperationFailedException {
        // Commit ids map to branch-number parsers built from local refs; a commit absent from the
        // map is treated as not belonging to a pull request.
        final Map<CommitId, BranchNumberParser> map = PullRequestSource.buildPullRequests(RefDatabase.forRepository(repositoryHandle.getGitRepo(), false), repositoryHandle);
        final BranchNumberParser parser = map.get(commit);
        if (parser == null) {
            // No merge commit
            return null;
        }

        final PullRequestCacheEntry repoCache = pullRequestCache.getCache(new ClientConfig(repositoryHandle.getDirectory()));
        if (repoCache == null) {
            // No cache at all (yet)
            return null;
        }

        // A cache that exists but lacks this branch is treated as stale, not as a plain commit.
        final PullRequestEntry pullRequestEntry = GitHubHostingProvider.findEntry(repoCache, parser.getBranchName());
        if (pullRequestEntry == null) {
            throw new OperationFailedException("Pull request not (yet) fetched from repository.", "Try to refresh the GitHub data.");
        }

        final List<CommitId> commitParents = repositoryHandle.getCommit(commit).getParents();
        // A merge commit must have exactly two parents; the second is compared with the pull
        // request head below.
        if (commitParents.size() != 2) {
            throw new OperationFailedException("Local pull request commit is invalid.", "The local commit is no merge commit. Re-fetch the pull request and try again.");
        }

        final PullRequest pullRequest = api.getPullRequest(parser.getNumber());
        if (pullRequest == null) {
            throw new OperationFailedException("Pull request #" + parser.getNumber() + " could not be read.");
        }

        final CommitId headRef = pullRequest.getHead().getExtra().get();
        // A mismatch means the local merge commit's second parent is not the head the pull request
        // now reports.
        if (!Objects.equals(commitParents.get(1), headRef)) {
            throw new OperationFailedException("Pull request refers to a different commit.", // NON-NLS
                    "This might mean that the pull request has been updated in the meanwhile. Re-fetch it and try again.");
        }

        return pullRequest;
    }
}
