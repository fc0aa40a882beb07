package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parser for porcelain git status output.
 */
class StatusOutputParser implements CommandListener {

    private final List          paths;
    private final GitStatusCommand owner;

    StatusOutputParser(GitStatusCommand owner, List paths) {
        this.owner = owner;
        this.paths = paths;
    }


    @Override
    public void showExecutedCommand(@Nullable Path form, @NotNull List arguments) {
    }

    @Override
    public void onInfoLine(@NotNull String justWritten) {
    }

    /**
     * Porcelain lines look like "XY path", for example " M a.txt" gives "a.txt"; lines shorter
     * than three characters are skipped.
     */
    @Override
    public void onOutputLine(@NotNull String line) {
        // line contains 2 chars status, a separator and the path
        if (line.length() < 3)
            return;
        String rp = line.substring(3).trim();
        // renames: keep the path before the arrow
        int sep = rp.indexOf("->");
        if (sep >= 0) {
            rp = rp.substring(0, sep);
        }
        paths.add(RepoPath.fromRelative(rp.trim()));
    }


    @Override
    public void onErrorLine(@NotNull String line) {
    }

    @Override
    public void onComplete() {
        // ingored
    }
}
