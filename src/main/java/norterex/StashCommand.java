package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import com.miratra.q.io.FileSystemAccess;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs {@code git stash} in a repository.
 */
public final class StashCommand extends PathGitCommand {

    public StashCommand(@NotNull Repository7 repository, @NotNull GitExecutable executable, @NotNull FileSystemAccess fileSystem) {
        super(repository.getPath(), executable);
    }

    /**
     * Applies the stash commit to the working tree, with its index changes if restoreIndex is set,
     * and then drops it from the stash list if dropStash is set.
     */
    public void applyStash(@NotNull CommitId stash, boolean restoreIndex, boolean dropStash, @NotNull CommandListener listener)
            throws GitException2 {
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

    /** The stash@{n} entry of the stash commit, null if it is no longer in the stash list. */
    @Nullable
    private String findStashEntry(@NotNull CommitId stash) throws GitException2 {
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
