package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An item of a log window's repository tree: what kind of entry it is and its path.
 */
public interface LogItem {
    @NotNull
    ItemType getType();

    @NotNull
    RepoPath getRepoPath();
}
