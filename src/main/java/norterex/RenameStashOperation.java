/*
 * Changes a stash's message in three git steps. It looks up which stash@{n} entry currently points
 * at the stash commit by walking the reflog of refs/stash, drops that entry, then stores the same
 * commit again with the new message. The lookup has to run first because entry numbers shift
 * whenever stashes are added or dropped. On success the listener is told that the data source
 * changed.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives a stash a new message: the stash entry is dropped and its commit stored again with the
 * message, so it becomes the newest stash.
 */
final class RenameStashOperation extends RepositoryTask {
    @Nullable
    private final String message;
    @NotNull
    private final CommitId stash;

    RenameStashOperation(@Nullable String message, @NotNull RootedRepository repository, @NotNull CommitId stash) {
        super(repository);
        this.message = message;
        this.stash = stash;
    }

    @Nullable
    @Override
    protected Result execute(@NotNull DataSource source, @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                             @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor)
            throws OperationFailedException {
        final StashStore store = new StashStore(environment);
        final String entry = store.findEntry(stash);
        // Fails here rather than dropping some other stash when the commit is no longer in the
        // list.
        if (entry == null) {
            throw new OperationFailedException("The stash " + CommitIdFormat.shorten(stash) + " does not exist any more.");
        }
        store.drop(entry, output.getMode());
        // A null message is stored as an empty one.
        store.store(stash, message != null ? message : "", output.getMode());
        listener.notifyChanged(source, ChangeKind.CHANGED, false);
        return null;
    }

    private static final class StashStore extends RepositoryGitCommand {
        StashStore(@NotNull RepositoryClientEnvironment environment) {
            super(environment.getRepository(), environment);
        }

        /**
         * The stash@{n} entry of the stash commit, null if it is no longer in the stash list.
         */
        @Nullable
        String findEntry(@NotNull CommitId stash) throws OperationFailedException {
            final List<String> ids = new ArrayList<>();
            // The reflog walk prints one full hash per entry, newest first, so a line's position
            // equals n in stash@{n}; for example, the third line, at index 2, is stash@{2}.
            runCommand("log", Arrays.asList("-g", "--format=%H", "refs/stash", "--"), new CommandListener() {
                // The echoed command is ignored; only output lines are collected.
                @Override
                public void showExecutedCommand(@Nullable java.nio.file.Path directory, @NotNull List command) {
                }

                @Override
                public void onOutputLine(@NotNull String line) {
                    ids.add(line.trim());
                }
            });
            // The full ids are compared; if the commit appears more than once, the first match,
            // which is the newest entry, is chosen.
            final int index = ids.indexOf(stash.getFullId());
            return index >= 0 ? "stash@{" + index + "}" : null;
        }

        void drop(@NotNull String entry, @NotNull CommandListener listener) throws OperationFailedException {
            runCommand("stash", Arrays.asList("drop", entry), listener);
        }

        void store(@NotNull CommitId commit, @NotNull String message, @NotNull CommandListener listener) throws OperationFailedException {
            // git stash store puts the commit on top of the stash list with the -m text as its
            // message.
            runCommand("stash", Arrays.asList("store", "-m", message, commit.getFullId()), listener);
        }
    }
}
