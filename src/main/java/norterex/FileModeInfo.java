package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The kind of entry a path has in a tree: file, directory, submodule or symbolic link; NONE
 * where the path is missing or no path is meant (the log of a whole repository).
 */
public enum FileModeInfo {
    NONE,
    FILE,
    TREE,
    GITLINK,
    SYMLINK;

    /** No particular path: the log or details of the whole repository. */
    public static final FileModeInfo DEFAULT = NONE;
    public static final FileModeInfo DIRECTORY = TREE;
    public static final FileModeInfo SUBMODULE = GITLINK;

    @NotNull
    public static FileModeInfo of(@NotNull GitFileMode mode) {
        switch (mode) {
            case REGULAR_FILE:
            case EXECUTABLE_FILE:
                return FILE;
            case TREE:
                return TREE;
            case GITLINK:
                return GITLINK;
            case SYMLINK:
                return SYMLINK;
            default:
                return NONE;
        }
    }
}
