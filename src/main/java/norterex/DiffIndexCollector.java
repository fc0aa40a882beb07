/*
 * Collects each stdout line of a git command into a list the caller owns, as one RepoPath per
 * line. GitStatusCommand.getModifiedPaths uses it for 'diff-index --name-only', where every line
 * is one path. The command, info, error and completion callbacks do nothing.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DiffIndexCollector implements CommandListener {
    private final List          paths;
    private final GitStatusCommand owner;

    DiffIndexCollector(GitStatusCommand owner, List paths) {
        this.owner = owner;
        this.paths = paths;
    }

    @Override
    public void showExecutedCommand(@Nullable Path form, @NotNull List arguments) {
    }

    @Override
    public void onInfoLine(@NotNull String justWritten) {
    }

    @Override
    public void onOutputLine(@NotNull String line) {
        // Appends in the order git prints the lines, with no filtering or removal of duplicates.
        paths.add(RepoPath.fromRelative(line));
    }

    @Override
    public void onErrorLine(@NotNull String line) {
    }

    @Override
    public void onComplete() {
        // ingored
    }
}
