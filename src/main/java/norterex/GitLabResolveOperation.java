/*
 * Removes a merge request note. After GitLabOperationBase.run has resolved the configuration,
 * credentials and client, execute validates its arguments and passes the stored note to
 * deleteNote. Instances come from GitLabOperationFactory.createResolveOperation, which the
 * factory's createSimpleAction calls.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitLabResolveOperation extends GitLabOperationBase {

    final MergeRequestNote note;
    /**
     * Kept alongside the note; execute reads only the note.
     */
    final GitLabOperationFactory factory;

    GitLabResolveOperation(GitLabOperationFactory factory, ServiceLocator settings, MergeRequestNote note) {
        super(settings);
        this.factory = factory;
        this.note = note;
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
        // before deleteNote is called, so nothing is removed.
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

        // The note is the only data handed to the client.
        api.deleteNote(note);
    }

    /*
     * Compiled code handling
     */
    private static void throwNullArgument(final int i) {
        // The index equals the argument's position in execute, so a null dialogParent (index 8)
        // reports "Argument 8".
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
