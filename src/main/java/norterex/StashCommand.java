package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import com.miratra.q.io.FileSystemAccess;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs {@code git stash} in a repository.
 */
public final class StashCommand extends PathGitCommand {

    public StashCommand(@NotNull RootedRepository repository, @NotNull GitExecutable executable, @NotNull FileSystemAccess fileSystem) {
        super(repository.getPath(), executable);
    }

    /**
     * Applies the stash commit to the working tree, with its index changes if restoreIndex is set,
     * and then drops it from the stash list if dropStash is set.
     */
    public void applyStash(@NotNull CommitId stash, boolean restoreIndex, boolean dropStash, @NotNull CommandListener listener)
            throws OperationFailedException {
        final List<String> args = new ArrayList<>();
        args.add("apply");
        if (restoreIndex) {
            args.add("--index");
        }
        args.add(stash.getFullId());
        runCommand("stash", args, listener);

        if (dropStash) {
            final String entry = findStashEntry(stash);
            if (entry != null) {
                runCommand("stash", Arrays.asList("drop", entry), listener);
            }
        }
    }

    /**
     * Stashes the local changes, keeping the staged ones in place if keepIndex is set; returns the
     * new stash commit, null when there was nothing to stash.
     */
    @Nullable
    public StashResult saveStash(boolean keepIndex, boolean includeUntracked, @Nullable String message,
                                 @NotNull CommandListener listener) throws OperationFailedException {
        return saveStash(keepIndex, includeUntracked, message, Collections.emptyList(), listener);
    }

    /**
     * Stashes the local changes of the paths only (all of them without paths), as
     * {@link #saveStash(boolean, boolean, String, CommandListener)} does.
     */
    @Nullable
    public StashResult saveStash(boolean keepIndex, boolean includeUntracked, @Nullable String message,
                                 @NotNull List<String> paths, @NotNull CommandListener listener) throws OperationFailedException {
        final String before = readStashRef();
        final List<String> args = new ArrayList<>();
        args.add("push");
        if (keepIndex) {
            args.add("--keep-index");
        }
        if (includeUntracked) {
            args.add("--include-untracked");
        }
        if (message != null) {
            args.add("--message");
            args.add(message);
        }
        if (!paths.isEmpty()) {
            args.add("--");
            args.addAll(paths);
        }
        runCommand("stash", args, listener);

        final String after = readStashRef();
        return after != null && !after.equals(before) ? new StashResult(ShaUtils.parseShaChecked(after)) : null;
    }

    /** The commit refs/stash points to, null without stashes. */
    @Nullable
    private String readStashRef() throws OperationFailedException {
        final String[] id = new String[1];
        run("rev-parse", Arrays.asList("--quiet", "--verify", "refs/stash"), new CommandListener() {
            @Override
            public void showExecutedCommand(@Nullable Path directory, @NotNull List command) {
            }

            @Override
            public void onOutputLine(@NotNull String line) {
                id[0] = line.trim();
            }
        }, false, null, new int[]{1}, null);
        return id[0];
    }

    /** The stash@{n} entry of the stash commit, null if it is no longer in the stash list. */
    @Nullable
    private String findStashEntry(@NotNull CommitId stash) throws OperationFailedException {
        final List<String> ids = new ArrayList<>();
        runCommand("log", Arrays.asList("-g", "--format=%H", "refs/stash", "--"), new CommandListener() {
            @Override
            public void showExecutedCommand(@Nullable Path directory, @NotNull List command) {
            }

            @Override
            public void onOutputLine(@NotNull String line) {
                ids.add(line.trim());
            }
        });
        final int index = ids.indexOf(stash.getFullId());
        return index >= 0 ? "stash@{" + index + "}" : null;
    }
}
