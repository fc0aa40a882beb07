/*
 * Posts a reply into the discussion thread that a merge request note belongs to.
 * GitLabOperationBase.run first resolves the configuration and credentials and builds the client,
 * then calls execute. execute validates its arguments and sends the reply through
 * replyToDiscussion. Instances come from GitLabOperationFactory.createReplyOperation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitLabReplyOperation extends GitLabOperationBase {

    /**
     * Declared as MergeRequestNote but must be a GitLabDiscussionNote when execute runs, since
     * execute casts it.
     */
    final MergeRequestNote note;
    final String text;
    final GitLabOperationFactory factory;

    GitLabReplyOperation(GitLabOperationFactory factory, ServiceLocator settings, MergeRequestNote note, String text) {
        super(settings);
        this.factory = factory;
        this.note = note;
        this.text = text;
    }

    @Override
    protected void execute(
            @NotNull final RootedRepository provider,
            @NotNull final GitLabMergeRequests api,
            @NotNull final RepositoryClientEnvironment environment,
            @NotNull final Output statusBar,
            @NotNull final OperationChangeListener changeListener,
            @NotNull final RefreshListener refreshListener,
            @NotNull final ProgressDisplay commitOptions,
            @NotNull final ProgressMonitor progressMonitor,
            @NotNull final DialogParent dialogParent) {

        // Each of the nine arguments must be non-null; a null one throws IllegalArgumentException
        // before any request is sent.
        if (provider == null) {
            throwNullArgument(0);
        }
        if (api == null) {
            throwNullArgument(1);
        }
        if (environment == null) {
            throwNullArgument(2);
        }
        if (statusBar == null) {
            throwNullArgument(3);
        }
        if (changeListener == null) {
            throwNullArgument(4);
        }
        if (refreshListener == null) {
            throwNullArgument(5);
        }
        if (commitOptions == null) {
            throwNullArgument(6);
        }
        if (progressMonitor == null) {
            throwNullArgument(7);
        }
        if (dialogParent == null) {
            throwNullArgument(8);
        }

        // The cast throws ClassCastException for any other kind of note before a request is made.
        // The discussion note supplies both the merge request and the discussion id the reply is
        // filed under.
        GitLabDiscussionNote discussion = (GitLabDiscussionNote) note;
        api.replyToDiscussion(discussion.getMergeRequest(), discussion.getDiscussionId(), text);
    }

    /*
     * Compiled code handling
     */
    private static void throwNullArgument(final int i) {
        // The index equals the argument's position in execute, from 0 for provider to 8 for
        // dialogParent.
        final Object[] objArr = new Object[1];
        switch (i) {
            case 1:
                objArr[0] = "1";
                break;
            case 2:
                objArr[0] = "2";
                break;
            case 3:
                objArr[0] = "3";
                break;
            case 4:
                objArr[0] = "4";
                break;
            case 5:
                objArr[0] = "5";
                break;
            case 6:
                objArr[0] = "6";
                break;
            case 7:
                objArr[0] = "7";
                break;
            case 8:
                objArr[0] = "8";
                break;
            default:
                objArr[0] = "0";
                break;
        }
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", objArr));
    }
}
