/*
 * Runs an operation after settling what happens to uncommitted changes: git status decides whether
 * there are any, a dialog offers stash, discard or both, and the answer becomes a
 * LocalChangesChoice passed to the action. Only show does any work; prompt just builds the object.
 * Stashing is done through git before the action runs, so the action sees the working tree without
 * the stashed changes.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks what to do with the local changes before an operation: save them as a stash or discard
 * them. Without local changes nobody is asked. The operation then runs with the choice.
 */
public final class LocalChangesPrompt {

    /**
     * The operation, run with the user's choice.
     */
    @FunctionalInterface
    public interface Action {
        void run(@NotNull LocalChangesChoice choice, @NotNull RepositoryClientEnvironment environment, @NotNull CommandListener listener,
                 @NotNull ProgressDisplay options) throws OperationFailedException;
    }

    @NotNull
    private final String title;
    @NotNull
    private final String message;
    @Nullable
    private final String details;
    @NotNull
    private final RepositoryClientEnvironment environment;
    @NotNull
    private final CommandListener listener;
    /**
     * These two flags pick the dialog buttons; with both false and local changes present, show
     * cancels without asking.
     */
    private final boolean offerStash;
    /**
     * Passed to git stash as --include-untracked, and also decides which choice the action gets
     * after stashing.
     */
    private final boolean includeUntracked;
    private final boolean keepIndex;
    private final boolean offerDiscard;
    @NotNull
    private final ProgressDisplay options;
    @NotNull
    private final DialogParent parent;
    @NotNull
    private final Action action;

    private LocalChangesPrompt(@NotNull String title, @NotNull String message, @Nullable String details,
                               @NotNull RepositoryClientEnvironment environment, @NotNull CommandListener listener, boolean offerStash,
                               boolean includeUntracked, boolean keepIndex, boolean offerDiscard, @NotNull ProgressDisplay options,
                               @NotNull DialogParent parent, @NotNull Action action) {
        this.title = title;
        this.message = message;
        this.details = details;
        this.environment = environment;
        this.listener = listener;
        this.offerStash = offerStash;
        this.includeUntracked = includeUntracked;
        this.keepIndex = keepIndex;
        this.offerDiscard = offerDiscard;
        this.options = options;
        this.parent = parent;
        this.action = action;
    }

    /**
     * @param message  the question, shown when there are local changes
     * @param question the question as the stash message refers to it
     */
    @NotNull
    public static LocalChangesPrompt prompt(@NotNull String title, @NotNull String message, @NotNull String question, @Nullable String details,
                                            @NotNull RepositoryClientEnvironment environment, @NotNull CommandListener listener,
                                            boolean offerStash, boolean includeUntracked, boolean keepIndex, boolean offerDiscard,
                                            @NotNull ProgressDisplay options, @NotNull StashHolder stashes, @NotNull DialogParent parent,
                                            @NotNull Action action) {
        return new LocalChangesPrompt(title, message, details, environment, listener, offerStash, includeUntracked, keepIndex, offerDiscard,
                options, parent, action);
    }

    /**
     * Asks if needed and runs the operation; cancelling asks it to stop.
     */
    public void show() throws OperationFailedException {
        final WorkTreeCommand git = new WorkTreeCommand(environment);
        if (!git.hasLocalChanges()) {
            // Nothing to lose, so the action gets the strict choice no without any dialog being
            // shown.
            action.run(LocalChangesChoice.no, environment, listener, options);
            return;
        }
        // Normalised to 0 for stash, 1 for discard and -1 for cancel, so the single-button dialogs
        // map onto the indices of the two-button one; for example, accepting the Discard-only
        // dialog gives 1.
        final int choice;
        if (offerStash && offerDiscard) {
            // The first argument joins a fixed prefix with the title, giving each operation its
            // own dialog key.
            choice = Dialogs.confirm("sgLocalChanges" + title, title, message, details, "Stash", "Discard", true, false, parent);
        } else if (offerStash) {
            choice = Dialogs.confirm("sgLocalChanges" + title, title, message, details, "Stash", true, parent) ? 0 : -1;
        } else if (offerDiscard) {
            choice = Dialogs.confirm("sgLocalChanges" + title, title, message, details, "Discard", true, parent) ? 1 : -1;
        } else {
            choice = -1;
        }
        if (choice < 0) {
            // Cancelling stops by exception, so the action never runs.
            throw new CancelledException();
        }
        if (choice == 0) {
            // The stash runs first; if git fails, its exception leaves the action unrun.
            git.stash(title, includeUntracked, keepIndex, listener);
            // With untracked files stashed too, no applies; otherwise untracked files stay behind
            // and noButIgnoreUntracked lets the action disregard them.
            action.run(includeUntracked ? LocalChangesChoice.no : LocalChangesChoice.noButIgnoreUntracked, environment, listener, options);
        } else {
            // Discard: the action may overwrite the changes.
            action.run(LocalChangesChoice.yes, environment, listener, options);
        }
    }

    private static final class WorkTreeCommand extends RepositoryGitCommand {
        WorkTreeCommand(@NotNull RepositoryClientEnvironment environment) {
            super(environment.getRepository(), environment);
        }

        boolean hasLocalChanges() throws OperationFailedException {
            // A single-element array, because the anonymous listener can only capture effectively
            // final locals but must record a result.
            final boolean[] changed = new boolean[1];
            // Porcelain output prints one line per changed or untracked file and nothing for an
            // unchanged tree, so any non-blank line means there are changes.
            runCommand("status", Arrays.asList("--porcelain", "--untracked-files=normal"), new CommandListener() {
                @Override
                public void showExecutedCommand(@Nullable java.nio.file.Path directory, @NotNull List command) {
                }

                @Override
                public void onOutputLine(@NotNull String line) {
                    if (!line.trim().isEmpty()) {
                        changed[0] = true;
                    }
                }
            });
            return changed[0];
        }

        void stash(@NotNull String operation, boolean includeUntracked, boolean keepIndex, @NotNull CommandListener listener)
                throws OperationFailedException {
            // For the title Pull with both flags set, this builds push --include-untracked
            // --keep-index -m "Local changes before Pull".
            final List<String> args = new ArrayList<>();
            args.add("push");
            if (includeUntracked) {
                args.add("--include-untracked");
            }
            if (keepIndex) {
                args.add("--keep-index");
            }
            args.add("-m");
            args.add("Local changes before " + operation);
            runCommand("stash", args, listener);
        }
    }
}
