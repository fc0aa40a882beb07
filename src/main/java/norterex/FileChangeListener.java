package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told about a change below a watched root.
 */
public interface FileChangeListener {
    void fileChanged(@NotNull WatchedRoot root, @NotNull RepoPath path, @NotNull ChangeKind kind);
}
