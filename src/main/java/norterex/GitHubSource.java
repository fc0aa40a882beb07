package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pull requests and comments of a repository's GitHub remotes. Review comments are listed at their
 * line of a file of the commit, every other comment flat at its commit.
 */
public class GitHubSource extends PullRequestSource {
    public GitHubSource(@NotNull GitHubRepository config, @NotNull GraphProvider graph, @NotNull RenderOptions options) {
        super(config.getRepositories(), graph, options);
    }

    @Override
    protected Map fetchRefs(@NotNull Collection comments, Map refs, @NotNull RenderOptions settings) {
        // refs maps each remote repository to the name of the account it is read with.
        final Map<CommitId, List<GitHubCommentItem>> commentsPerCommit = new HashMap<>();
        for (Object item : comments) {
            if (!(item instanceof Comment) || item instanceof PullReviewComment) {
                continue;
            }
            final Comment comment = (Comment) item;
            final RemoteRepo remote = findRemote(comment.getId());
            // Comments of repositories that are no remote of this one are not shown.
            if (remote == null) {
                continue;
            }
            commentsPerCommit.computeIfAbsent(comment.getCommit(), commit -> new ArrayList<>())
                             .add(new GitHubCommentItem(comment, remote, (String) Assertions.notNull(refs.get(remote)), settings));
        }
        return commentsPerCommit;
    }

    /** The remote of the repository a comment was made in. */
    @Nullable
    private RemoteRepo findRemote(@NotNull RepoTag tag) {
        for (RemoteRepo remote : HostedRepositories.getRemotes(getRepo())) {
            if (remote.getOwner().equals(tag.getOwner().getName()) && remote.getName().equals(tag.getRepoName())) {
                return remote;
            }
        }
        return null;
    }

    @Override
    protected PullRequestResults fetchResults(@NotNull Collection comments, Map refs, @NotNull RootedRepository repository,
                                              @NotNull ExtendedClientEnvironmentFactory envFactory, @NotNull RenderOptions settings) {
        final PullRequestResults results = new PullRequestResults();
        // the comments read so far by number; GitHub lists a thread's first comment before its replies
        final Map<Long, ChildComment> threads = new HashMap<>();
        for (Object item : comments) {
            final RemoteRepo remote = item instanceof PullReviewComment ? findRemote(((Comment) item).getId()) : null;
            if (remote != null) {
                final PullReviewComment comment = (PullReviewComment) item;
                final ChildComment child = new ChildComment(comment, (String) Assertions.notNull(refs.get(remote)), settings);
                final ChildComment thread = comment.getInReplyTo() != null ? threads.get(comment.getInReplyTo()) : null;
                if (thread != null) {
                    thread.addChild(child);
                } else {
                    results.add(comment.getCommit(), comment.getId(), child);
                }
                threads.put(comment.getId().getNumber(), child);
            }
        }
        return results;
    }
}
