/*
 * Every method returns a non-null ApiCall and takes a GraphProvider and a DialogParent.
 * Pull-request calls also take a ServiceLocator, and task and commit-comment calls take a
 * RemoteRepo. Only the commit-comment call takes both.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the API calls a hosting provider runs for pull requests, their comments and tasks.
 */
public interface OperationFactory {
    /**
     * Unlike the task and commit-comment calls, the text may be null here.
     */
    @NotNull
    ApiCall createPullRequestOperation(@NotNull ReviewLink pullRequest, @Nullable String text, @NotNull GraphProvider graph,
                                       @NotNull CommentMode defaultCommentMode, @NotNull ServiceLocator settings,
                                       @NotNull DialogParent dialogParent);

    /** Like createPullRequestOperation, for the provider's alternative way of commenting. */
    @NotNull
    ApiCall createPullRequestAltOperation(@NotNull ReviewLink pullRequest, @Nullable String text, @NotNull GraphProvider graph,
                                          @NotNull CommentMode defaultCommentMode, @NotNull ServiceLocator settings,
                                          @NotNull DialogParent dialogParent);

    /**
     * Unlike the two task calls below it, this one takes no text argument, only the CommentData.
     */
    @NotNull
    ApiCall createSimpleTaskOperation(@NotNull CommentData commentData, @NotNull GraphProvider graph, @NotNull RemoteRepo remoteRepository,
                                      @NotNull CommentMode commentMode, @NotNull DialogParent dialogParent);

    /**
     * Takes the same parameters as createTaskOperation; the two differ only in which method the
     * caller picks.
     */
    @NotNull
    ApiCall createTaskClosingOperation(@NotNull CommentData task, @NotNull String text, @NotNull GraphProvider graph,
                                       @NotNull RemoteRepo remoteRepository, @NotNull CommentMode defaultCommentMode,
                                       @NotNull DialogParent dialogParent);

    @NotNull
    ApiCall createTaskOperation(@NotNull CommentData task, @NotNull String text, @NotNull GraphProvider graph,
                                @NotNull RemoteRepo remoteRepository, @NotNull CommentMode defaultCommentMode,
                                @NotNull DialogParent dialogParent);

    /**
     * Builds a comment on the given commit, placed under the given StashCommentRef parent.
     */
    @NotNull
    ApiCall createCommentOperation(@NotNull CommitId commit, @NotNull StashCommentRef parent, @NotNull String text,
                                   @NotNull GraphProvider graph, @NotNull RemoteRepo remoteRepository, @NotNull ServiceLocator locator,
                                   @NotNull CommentMode defaultCommentMode, @NotNull DialogParent dialogParent);
}
