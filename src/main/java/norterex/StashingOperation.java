package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs an operation that may need local changes stashed first. When the working tree has changes,
 * the user is asked (unless stashing automatically is configured); the operation gets the answer.
 */
final class StashingOperation {

    /**
     * The operation itself; it stashes and restores local changes when the choice is yes.
     */
    interface Body {
        void run(@NotNull StashChoice choice, @NotNull RepositoryClientEnvironment environment,
                 @NotNull CommandListener listener, @NotNull ProgressDisplay options) throws OperationFailedException;
    }

    @NotNull
    private final String title;
    @NotNull
    private final RepositoryClientEnvironment environment;
    @NotNull
    private final CommandListener listener;
    private final boolean askIfDirty;
    private final boolean allowAutomatic;
    @NotNull
    private final ProgressDisplay options;
    @NotNull
    private final StashHolder stashHolder;
    @NotNull
    private final DialogParent parent;
    @NotNull
    private final Body body;

    private StashingOperation(@NotNull String title, @NotNull RepositoryClientEnvironment environment,
                              @NotNull CommandListener listener, boolean askIfDirty, boolean allowAutomatic,
                              @NotNull ProgressDisplay options, @NotNull StashHolder stashHolder,
                              @NotNull DialogParent parent, @NotNull Body body) {
        this.title = title;
        this.environment = environment;
        this.listener = listener;
        this.askIfDirty = askIfDirty;
        this.allowAutomatic = allowAutomatic;
        this.options = options;
        this.stashHolder = stashHolder;
        this.parent = parent;
        this.body = body;
    }

    /**
     * @param askIfDirty     whether to offer stashing when the working tree has local changes
     * @param allowAutomatic whether the "stash automatically" setting answers without asking
     */
    @NotNull
    static StashingOperation create(@NotNull String title, @NotNull RepositoryClientEnvironment environment,
                                    @NotNull CommandListener listener, boolean askIfDirty, boolean allowAutomatic,
                                    @NotNull ProgressDisplay options, @NotNull StashHolder stashHolder,
                                    @NotNull DialogParent parent, @NotNull Body body) {
        return new StashingOperation(title, environment, listener, askIfDirty, allowAutomatic, options, stashHolder, parent, body);
    }

    void run() throws OperationFailedException {
        StashChoice choice = StashChoice.no;
        if (askIfDirty && !environment.newGitStatusCommand().isWorkTreeClean(false, SubmoduleIgnore.DIRTY)) {
            final boolean automatic = allowAutomatic && stashHolder.getStash().isStashAutomatically();
            if (automatic || Dialogs.confirm(DialogBase.QUESTION, "sgStashLocalChanges", title,
                                             "Should the local changes be stashed and restored afterwards?",
                                             "The working tree contains local changes.", "Stash", true, parent)) {
                choice = StashChoice.yes;
            }
        }
        body.run(choice, environment, listener, options);
    }
}
