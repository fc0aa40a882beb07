/*
 * Turns the generic comment requests of CommentOperations into GitLab operation objects without
 * contacting GitLab; the work happens only when a returned ApiCall runs. Each interface method
 * casts its generic arguments to GitLab types and forwards to a typed creator, which checks its
 * arguments and builds one operation. The mapping is: createCommitTask to
 * MergeRequestCommentOperation, createUnsupportedAction to GitLabNoteOperation (updateNote),
 * createCommentAction to GitLabReplyOperation, createSimpleAction to GitLabResolveOperation
 * (deleteNote), and both pull request tasks to GitLabDiscussionCall.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitLabOperationFactory implements CommentOperations {

    /**
     * Given to the note, reply and resolve operations. The comment and discussion creators pass
     * their own settings argument instead, which shadows this field.
     */
    private final ServiceLocator settings;
    /**
     * The GitLab provider whose state MergeRequestCommentOperation searches for the commit's merge
     * request.
     */
    private final GitLabProvider provider;

    public GitLabOperationFactory(ServiceLocator settings, GitLabProvider provider) {
        this.settings = settings;
        this.provider = provider;
    }

    /**
     * Because a null discussion is rejected here, operations built through this method always take
     * the inline-comment branch of MergeRequestCommentOperation.
     */
    public ApiCall createCommentOperation(
            @NotNull CommitId repository,
            @NotNull CommitLocation discussion,
            @NotNull String text,
            @NotNull GraphProvider graphProvider,
            @NotNull GitLabProject repositoryId,
            @NotNull ServiceLocator settings,
            @NotNull CommentMode mode,
            @NotNull DialogParent dialogParent) {

        // Indices 0 to 7 equal the argument positions of this method.
        if (repository == null) {
            throwNullArgument(0);
        }
        if (discussion == null) {
            throwNullArgument(1);
        }
        if (text == null) {
            throwNullArgument(2);
        }
        if (graphProvider == null) {
            throwNullArgument(3);
        }
        if (repositoryId == null) {
            throwNullArgument(4);
        }
        if (settings == null) {
            throwNullArgument(5);
        }
        if (mode == null) {
            throwNullArgument(6);
        }
        if (dialogParent == null) {
            throwNullArgument(7);
        }

        // Passes the factory's GitLabProvider field rather than graphProvider, and the settings
        // argument rather than the field.
        return new MergeRequestCommentOperation(provider, settings, repository, discussion, text);
    }

    /**
     * All six arguments are checked, but only note and message reach the operation, together with
     * the factory and its settings field.
     */
    public ApiCall createNoteOperation(@NotNull final MergeRequestNote note,
                                       @NotNull final String message,
                                       @NotNull final GraphProvider provider,
                                       @NotNull final GitLabProject repositoryId,
                                       @NotNull final CommentMode commentMode,
                                       @NotNull final DialogParent dialogParent) {
        if (note == null) {
            throwNullArgument(8);
        }
        if (message == null) {
            throwNullArgument(9);
        }
        if (provider == null) {
            throwNullArgument(10);
        }
        if (repositoryId == null) {
            throwNullArgument(11);
        }
        if (commentMode == null) {
            throwNullArgument(12);
        }
        if (dialogParent == null) {
            throwNullArgument(13);
        }
        return new GitLabNoteOperation(this, settings, note, message);
    }

    public ApiCall createReplyOperation(@NotNull final MergeRequestNote note,
                                        @NotNull final String message,
                                        @NotNull final GraphProvider provider,
                                        @NotNull final GitLabProject repositoryId,
                                        @NotNull final CommentMode commentMode,
                                        @NotNull final DialogParent dialogParent) {
        // Indices 14 to 19 report positions 0 to 5 of this method.
        if (note == null) {
            throwNullArgument(14);
        }
        if (message == null) {
            throwNullArgument(15);
        }
        if (provider == null) {
            throwNullArgument(16);
        }
        if (repositoryId == null) {
            throwNullArgument(17);
        }
        if (commentMode == null) {
            throwNullArgument(18);
        }
        if (dialogParent == null) {
            throwNullArgument(19);
        }

        // The resulting operation casts the note to GitLabDiscussionNote when it runs, so a note
        // of another kind passes here and fails only later.
        return new GitLabReplyOperation(this, settings, note, message);
    }

    public ApiCall createResolveOperation(@NotNull final MergeRequestNote note,
                                          @NotNull final GraphProvider provider,
                                          @NotNull final GitLabProject repositoryId,
                                          @NotNull final CommentMode commentMode,
                                          @NotNull final DialogParent dialogParent) {
        if (note == null) {
            throwNullArgument(20);
        }
        if (provider == null) {
            throwNullArgument(21);
        }
        if (repositoryId == null) {
            throwNullArgument(22);
        }
        if (commentMode == null) {
            throwNullArgument(23);
        }
        if (dialogParent == null) {
            throwNullArgument(24);
        }

        // The operation built here calls deleteNote on the note when it runs.
        return new GitLabResolveOperation(this, settings, note);
    }


    public ApiCall createDiscussionOperation(
            @NotNull final GitLabReviewLink discussion,
            @Nullable final String message,
            @NotNull final GraphProvider provider,
            @NotNull final CommentMode commentMode,
            @NotNull final ServiceLocator settings,
            @NotNull final DialogParent dialogParent) {

        // The message may be null and is not checked, so the indices skip its position: discussion
        // is "0" and provider "2".
        if (discussion == null) {
            throwNullArgument(25);
        }
        if (provider == null) {
            throwNullArgument(26);
        }
        if (commentMode == null) {
            throwNullArgument(27);
        }
        if (settings == null) {
            throwNullArgument(28);
        }
        if (dialogParent == null) {
            throwNullArgument(29);
        }

        // Both discussion creators build the same GitLabDiscussionCall from the same three values.
        return new GitLabDiscussionCall(discussion, message, settings);
    }

    public ApiCall createDiscussionReplyOperation(
            @NotNull final GitLabReviewLink discussion,
            @Nullable final String message,
            @NotNull final GraphProvider provider,
            @NotNull final CommentMode commentMode,
            @NotNull final ServiceLocator settings,
            @NotNull final DialogParent dialogParent) {
        if (discussion == null) {
            throwNullArgument(30);
        }
        if (provider == null) {
            throwNullArgument(31);
        }
        if (commentMode == null) {
            throwNullArgument(32);
        }
        if (settings == null) {
            throwNullArgument(33);
        }
        if (dialogParent == null) {
            throwNullArgument(34);
        }

        return new GitLabDiscussionCall(discussion, message, settings);
    }

    @Override
    public ApiCall createPullRequestEditTask(
            @NotNull final ReviewLink reviewLink,
            @Nullable final String message,
            @NotNull final GraphProvider provider,
            @NotNull final CommentMode commentMode,
            @NotNull final ServiceLocator settings,
            @NotNull final DialogParent dialogParent) {
        // The cast throws ClassCastException for any ReviewLink that is not a GitLabReviewLink.
        return createDiscussionReplyOperation((GitLabReviewLink) reviewLink, message, provider, commentMode, settings, dialogParent);
    }

    @Override
    public ApiCall createPullRequestTask(
            @NotNull final ReviewLink discussion,
            @Nullable final String message,
            @NotNull final GraphProvider provider,
            @NotNull final CommentMode commentMode,
            @NotNull final ServiceLocator settings,
            @NotNull final DialogParent dialogParent) {
        return createDiscussionOperation((GitLabReviewLink) discussion, message, provider, commentMode, settings, dialogParent);
    }

    @Override
    public ApiCall createSimpleAction(
            @NotNull final CommentData note,
            @NotNull final GraphProvider graphProvider,
            @NotNull final RemoteRepo repository,
            @NotNull final CommentMode commentMode,
            @NotNull final DialogParent dialogParent) {
        // Maps the simple action to the resolve operation; both casts fail with ClassCastException
        // for non-GitLab types.
        return createResolveOperation((MergeRequestNote) note, graphProvider, (GitLabProject) repository, commentMode, dialogParent);
    }

    @Override
    public ApiCall createCommentAction(
            @NotNull final CommentData note,
            @NotNull final String message,
            @NotNull final GraphProvider graphProvider,
            @NotNull final RemoteRepo repository,
            @NotNull final CommentMode commentMode,
            @NotNull final DialogParent dialogParent) {
        // Maps the comment action to a reply into the note's discussion.
        return createReplyOperation((MergeRequestNote) note, message, graphProvider, (GitLabProject) repository, commentMode, dialogParent);
    }

    @Override
    public ApiCall createUnsupportedAction(
            @NotNull final CommentData repository,
            @NotNull final String message,
            @NotNull final GraphProvider provider,
            @NotNull final RemoteRepo repositoryId,
            @NotNull final CommentMode commentMode,
            @NotNull final DialogParent dialogParent) {
        // The CommentData argument named repository is the note being edited; it is cast to
        // MergeRequestNote and its text is replaced with message.
        return createNoteOperation((MergeRequestNote) repository, message, provider, (GitLabProject) repositoryId, commentMode, dialogParent);
    }

    @Override
    public ApiCall createCommitTask(
            @NotNull final CommitId repository,
            @NotNull final CommitLocation discussion,
            @NotNull final String text,
            @NotNull final GraphProvider graphProvider,
            @NotNull final RemoteRepo repositoryId,
            @NotNull final ServiceLocator settings,
            @NotNull final CommentMode mode,
            @NotNull final DialogParent dialogParent) {
        // The RemoteRepo is narrowed to GitLabProject here; the remaining arguments pass through
        // unchanged.
        return this.createCommentOperation(repository, discussion, text, graphProvider, (GitLabProject) repositoryId, settings, mode, dialogParent);
    }

    /*
     * Compiled code handling
     */
    private static void throwNullArgument(final int i) {
        // Indices 0 to 34 cover all creators, each mapped to the argument's position in its own
        // method. First arguments such as 0, 8, 14, 20, 25 and 30 fall to the default "0". Index
        // 26, provider in createDiscussionOperation, gives "2".
        final Object[] objArr = new Object[1];
        switch (i) {
            case 1:
            case 9:
            case 15:
            case 21:
                objArr[0] = "1";
                break;
            case 2:
            case 10:
            case 16:
            case 22:
            case 26:
            case 31:
                objArr[0] = "2";
                break;
            case 3:
            case 11:
            case 17:
            case 23:
            case 27:
            case 32:
                objArr[0] = "3";
                break;
            case 4:
            case 12:
            case 18:
            case 24:
            case 28:
            case 33:
                objArr[0] = "4";
                break;
            case 5:
            case 13:
            case 19:
            case 29:
            case 34:
                objArr[0] = "5";
                break;
            case 6:
                objArr[0] = "6";
                break;
            case 7:
                objArr[0] = "7";
                break;
            default:
                objArr[0] = "0";
                break;
        }
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", objArr));
    }
}
