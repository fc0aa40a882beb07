package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the API calls a hosting provider runs for pull requests and their comments.
 */
public interface CommentOperations {

    /**
     * Creates the pull request of the link on the server; the text may be null.
     */
    @NotNull
    ApiCall createPullRequestTask(@NotNull ReviewLink pullRequest, @Nullable String text, @NotNull GraphProvider graph,
                                  @NotNull CommentMode commentMode, @NotNull ServiceLocator locator, @NotNull DialogParent parent);

    /**
     * Updates the pull request of the link on the server; the text may be null.
     */
    @NotNull
    ApiCall createPullRequestEditTask(@NotNull ReviewLink pullRequest, @Nullable String text, @NotNull GraphProvider graph,
                                      @NotNull CommentMode commentMode, @NotNull ServiceLocator locator, @NotNull DialogParent parent);

    /**
     * Deletes the comment.
     */
    @NotNull
    ApiCall createSimpleAction(@NotNull CommentData comment, @NotNull GraphProvider graph, @NotNull RemoteRepo repository,
                               @NotNull CommentMode commentMode, @NotNull DialogParent parent);

    /**
     * Changes the text of the comment, where the provider supports it.
     */
    @NotNull
    ApiCall createUnsupportedAction(@NotNull CommentData comment, @NotNull String text, @NotNull GraphProvider graph,
                                    @NotNull RemoteRepo repository, @NotNull CommentMode commentMode, @NotNull DialogParent parent);

    /**
     * Replies to the comment with the text.
     */
    @NotNull
    ApiCall createCommentAction(@NotNull CommentData comment, @NotNull String text, @NotNull GraphProvider graph,
                                @NotNull RemoteRepo repository, @NotNull CommentMode commentMode, @NotNull DialogParent parent);

    /**
     * Comments on a line of a file of the commit.
     */
    @NotNull
    ApiCall createCommitTask(@NotNull CommitId commit, @NotNull CommitLocation location, @NotNull String text, @NotNull GraphProvider graph,
                             @NotNull RemoteRepo repository, @NotNull ServiceLocator locator, @NotNull CommentMode commentMode,
                             @NotNull DialogParent parent);
}
