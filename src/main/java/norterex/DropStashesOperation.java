/*
 * Drops the given stash commits one after another through git. For each commit, StashList reruns a
 * reflog listing of refs/stash to find its current stash@{n} entry. It drops that entry, or skips
 * the commit when it is gone. Progress advances once per commit either way. Listeners are notified
 * once, after the whole loop.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drops the stashes of the given commits. Each stash is looked up in the stash list right before
 * it is dropped, since dropping renumbers the entries behind it.
 */
final class DropStashesOperation extends RepositoryTask {

    @NotNull
    private final List stashes;

    DropStashesOperation(@NotNull RootedRepository repository, @NotNull List stashes) {
        super(repository);
        this.stashes = stashes;
    }

    @Nullable
    @Override
    protected Result execute(@NotNull DataSource source, @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                             @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor)
            throws OperationFailedException {
        // One StashList serves every commit, but findEntry runs a fresh git command on each call,
        // so no earlier position is reused.
        final StashList stashList = new StashList(environment);
        int done = 0;
        for (Object stash : stashes) {
            // Each element is cast to CommitId, so the list must hold only commit ids.
            final String entry = stashList.findEntry((CommitId) stash);
            if (entry != null) {
                stashList.drop(entry, output.getMode());
            }
            // Skipped commits count too; with 3 stashes the progress always ends at 3 of 3.
            options.setProgress(++done, stashes.size());
        }
        listener.notifyChanged(source, ChangeKind.CHANGED, false);
        return null;
    }

    private static final class StashList extends RepositoryGitCommand {
        StashList(@NotNull RepositoryClientEnvironment environment) {
            super(environment.getRepository(), environment);
        }

        /**
         * The stash@{n} entry of the stash commit, null if it is no longer in the stash list.
         */
        @Nullable
        String findEntry(@NotNull CommitId stash) throws OperationFailedException {
            final List<String> ids = new ArrayList<>();
            // log -g walks the refs/stash reflog newest first, one full hash per line, so a line's
            // position equals n in stash@{n}.
            runCommand("log", Arrays.asList("-g", "--format=%H", "refs/stash", "--"), new CommandListener() {
                @Override
                public void showExecutedCommand(@Nullable java.nio.file.Path directory, @NotNull List command) {
                }

                @Override
                public void onOutputLine(@NotNull String line) {
                    ids.add(line.trim());
                }
            });
            // Example: if the commit's hash is the second line read, index is 1 and the entry is
            // stash@{1}; a hash not found gives null.
            final int index = ids.indexOf(stash.getFullId());
            return index >= 0 ? "stash@{" + index + "}" : null;
        }

        void drop(@NotNull String entry, @NotNull CommandListener listener) throws OperationFailedException {
            // The drop's output goes to the listener passed in, which execute takes from the
            // operation's output.
            runCommand("stash", Arrays.asList("drop", entry), listener);
        }
    }
}
