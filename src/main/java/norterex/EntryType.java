package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.jetbrains.annotations.NotNull;

/**
 * The kind of an entry of a tree: a file, symbolic link, submodule link or subtree, or MISSING
 * where a tree has no entry at the path.
 */
public enum EntryType {
    FILE(FileMode.REGULAR_FILE),
    SYMLINK(FileMode.SYMLINK),
    GITLINK(FileMode.GITLINK),
    TREE(FileMode.TREE),
    MISSING(FileMode.MISSING);

    /** A path that is a directory. */
    public static final EntryType DIRECTORY = TREE;

    @NotNull
    private final FileMode kind;

    EntryType(@NotNull FileMode kind) {
        this.kind = kind;
    }

    /** The git file mode of the kind. */
    @NotNull
    public FileMode getKind() {
        return kind;
    }

    /** Files, links and submodules: everything that is a leaf of the tree. */
    public boolean isFile() {
        return this == FILE || this == SYMLINK || this == GITLINK;
    }

    public boolean isDirectory() {
        return this == TREE;
    }
}
