package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Adds comments to Bitbucket pull requests through the Bitbucket API, as the given account.
 */
final class BitbucketCommentWriter implements CommentWriter {

    @NotNull
    private final BitbucketClient client;

    BitbucketCommentWriter(@NotNull BitbucketClient client) {
        this.client = client;
    }

    /**
     * Comments the pull request of the anchor; with a thread, the comment sits at the thread's
     * line of its file.
     */
    @Override
    public void addComment(@NotNull String text, @Nullable ReviewThread thread, @NotNull PullRequestComment anchor) throws GitCommandException {
        final PullRequestRef pullRequest = anchor.getAnchor();
        if (!(pullRequest.getRemote() instanceof RepositoryId)) {
            throw new GitCommandException("The pull request is no Bitbucket pull request.", null);
        }
        final RepositoryId repository = (RepositoryId) pullRequest.getRemote();
        // The anchor is the pull request itself, its number that of its id.
        final long number = anchor.getSequence();

        final JSONObject content = new JSONObject();
        content.put("raw", text);
        final JSONObject comment = new JSONObject();
        comment.put("content", content);
        if (thread != null && thread.getPath() != null) {
            final JSONObject inline = new JSONObject();
            inline.put("path", thread.getPath().getNativePath());
            // The thread's line counts from 0, Bitbucket's from 1.
            inline.put("to", thread.getLine() + 1);
            comment.put("inline", inline);
        }
        try {
            client.post("repositories/" + repository.getOwner() + "/" + repository.getRepoSlug() + "/pullrequests/" + number + "/comments", comment);
        } catch (IOException e) {
            throw new GitCommandException("Could not add the comment to pull request #" + number + ".", e.getMessage());
        }
    }
}
