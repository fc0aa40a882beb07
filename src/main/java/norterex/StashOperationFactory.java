/*
 * Maps generic CommentOperations requests onto Bitbucket Server operations. The overridden methods
 * cast generic review, comment and remote types to their Stash forms and delegate to the typed
 * create methods. Those methods only build an operation object; the work happens later, when the
 * returned ApiCall is run. Task operations get this factory's locator, while commit-comment and
 * pull request operations take the locator passed by the caller.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StashOperationFactory implements CommentOperations {

    /**
     * Locator handed to the task, task-closing and simple-task operations; the comment and pull
     * request creators use a parameter instead.
     */
    private final ServiceLocator settings;
    /**
     * Passed into each PullRequestCommentOperation so it can resolve the repository when it runs.
     */
    private final CommitResolver resolver;

    public StashOperationFactory(ServiceLocator settings, CommitResolver resolver) {
        this.settings = settings;
        this.resolver = resolver;
    }

    /**
     * Of its arguments, only repository, parent, text and locator reach the operation; graph,
     * remote repository, comment mode and dialog parent are not read.
     */
    public ApiCall createCommentOperation(@NotNull CommitId repository, @NotNull CommitLocation parent,
                                          @NotNull String text, @NotNull GraphProvider graph,
                                          @NotNull StashRepository remoteRepository, @NotNull ServiceLocator locator,
                                          @NotNull CommentMode defaultCommentMode,
                                          @NotNull DialogParent dialogParent) {
        return new PullRequestCommentOperation(repository, parent, text, resolver, locator);
    }

    /**
     * The task, closing and simple-task creators all pass this factory and its locator; their
     * graph, remote, mode and dialog arguments are not read.
     */
    public ApiCall createTaskOperation(@NotNull StashComment taskId, @NotNull String text, @NotNull GraphProvider graph,
                                       @NotNull StashRepository remoteRepository, @NotNull CommentMode defaultCommentMode,
                                       @NotNull DialogParent dialogParent) {
        return new StashTaskOperation(this, settings, taskId, text);
    }

    public ApiCall createTaskClosingOperation(@NotNull StashComment taskId, @NotNull String text,
                                              @NotNull GraphProvider graph, @NotNull StashRepository remoteRepository,
                                              @NotNull CommentMode defaultCommentMode,
                                              @NotNull DialogParent dialogParent) {
        return new StashTaskClosingOperation(this, settings, taskId, text);
    }

    public ApiCall createSimpleTaskOperation(@NotNull StashComment taskId, @NotNull GraphProvider graph,
                                             @NotNull StashRepository remoteRepository, @NotNull CommentMode defaultCommentMode,
                                             @NotNull DialogParent dialogParent) {
        return new StashSimpleTaskOperation(this, settings, taskId);
    }

    /**
     * Both pull request creators build the same StashCommentAndWatchOperation; the settings
     * parameter shadows the field, so the caller's locator is the one used.
     */
    public ApiCall createPullRequestAltOperation(@NotNull StashPullRequest pullRequest, @Nullable String text, @NotNull GraphProvider graph,
                                                 @NotNull CommentMode defaultCommentMode, @NotNull ServiceLocator settings,
                                                 @NotNull DialogParent dialogParent) {
        return new StashCommentAndWatchOperation(pullRequest, text, settings);
    }

    public ApiCall createPullRequestOperation(@NotNull StashPullRequest pullRequest, @Nullable String text, @NotNull GraphProvider graph,
                                              @NotNull CommentMode defaultCommentMode, @NotNull ServiceLocator settings,
                                              @NotNull DialogParent dialogParent) {
        return new StashCommentAndWatchOperation(pullRequest, text, settings);
    }

    @Override
    public ApiCall createPullRequestTask(@NotNull ReviewLink pullRequest, @Nullable String text, @NotNull GraphProvider graph,
                                              @NotNull CommentMode defaultCommentMode, @NotNull ServiceLocator settings,
                                              @NotNull DialogParent dialogParent) {
        // The review link must be a StashPullRequest, or the cast throws ClassCastException.
        return createPullRequestOperation((StashPullRequest) pullRequest, text, graph, defaultCommentMode, settings, dialogParent);
    }

    @Override
    public ApiCall createPullRequestEditTask(@NotNull ReviewLink pullRequest, @Nullable String text, @NotNull GraphProvider graph,
                                                 @NotNull CommentMode defaultCommentMode, @NotNull ServiceLocator settings,
                                                 @NotNull DialogParent dialogParent) {
        // Edit requests go through the alt creator, which builds the same operation as the plain
        // one.
        return createPullRequestAltOperation((StashPullRequest) pullRequest, text, graph, defaultCommentMode, settings, dialogParent);
    }

    @Override
    public ApiCall createSimpleAction(@NotNull CommentData commentData, @NotNull GraphProvider graph, @NotNull RemoteRepo remoteRepository, @NotNull CommentMode commentMode, @NotNull DialogParent dialogParent) {
        // Simple actions become simple-task operations on the comment; the comment and remote must
        // be Stash types.
        return createSimpleTaskOperation((StashComment) commentData, graph, (StashRepository) remoteRepository, commentMode, dialogParent);
    }

    @Override
    public ApiCall createUnsupportedAction(@NotNull CommentData taskId, @NotNull String text, @NotNull GraphProvider graph, @NotNull RemoteRepo remoteRepository, @NotNull CommentMode defaultCommentMode, @NotNull DialogParent dialogParent) {
        // Unsupported actions become task-closing operations with the given text.
        return createTaskClosingOperation((StashComment) taskId, text, graph, (StashRepository) remoteRepository, defaultCommentMode, dialogParent);
    }

    @Override
    public ApiCall createCommentAction(@NotNull CommentData taskId, @NotNull String text, @NotNull GraphProvider graph, @NotNull RemoteRepo remoteRepository, @NotNull CommentMode defaultCommentMode, @NotNull DialogParent dialogParent) {
        // Comment actions on existing comment data become task operations that carry the text.
        return createTaskOperation((StashComment) taskId, text, graph, (StashRepository) remoteRepository, defaultCommentMode, dialogParent);
    }

    @Override
    public ApiCall createCommitTask(@NotNull CommitId repository, @NotNull CommitLocation parent, @NotNull String text, @NotNull GraphProvider graph, @NotNull RemoteRepo remoteRepository, @NotNull ServiceLocator locator, @NotNull CommentMode defaultCommentMode, @NotNull DialogParent dialogParent) {
        // Commit comments need a StashRepository remote; the cast fails for any other remote type.
        return createCommentOperation(repository, parent, text, graph, (StashRepository) remoteRepository, locator, defaultCommentMode, dialogParent);
    }
}
