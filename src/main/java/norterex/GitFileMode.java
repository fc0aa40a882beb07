/*
 * Mirrors JGit's six FileMode constants as an enum, each constant holding its mode bits, which
 * toString prints in octal. fromFileMode maps JGit constants by identity. Any other FileMode
 * instance is logged as an error with its bits and mapped to REGULAR_FILE.
 */
package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.jetbrains.annotations.NotNull;

/**
 * Wrapper for {@link org.eclipse.jgit.lib.FileMode}.
 */
public enum GitFileMode {
    REGULAR_FILE(FileMode.REGULAR_FILE.getBits()),
    EXECUTABLE_FILE(FileMode.EXECUTABLE_FILE.getBits()),
    TREE(FileMode.TREE.getBits()),
    GITLINK(FileMode.GITLINK.getBits()),
    SYMLINK(FileMode.SYMLINK.getBits()),
    MISSING(FileMode.MISSING.getBits());

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.core.filemode");

    private final int modeBits;

    @NotNull
    public static GitFileMode fromFileMode(@NotNull FileMode mode) {
        // Comparison is by identity, so a FileMode instance other than these constants falls
        // through to the fallback, even when its bits are equal.
        if (mode == FileMode.REGULAR_FILE) return REGULAR_FILE;
        if (mode == FileMode.EXECUTABLE_FILE) return EXECUTABLE_FILE;
        if (mode == FileMode.TREE) return TREE;
        if (mode == FileMode.GITLINK) return GITLINK;
        if (mode == FileMode.SYMLINK) return SYMLINK;
        if (mode == FileMode.MISSING) return MISSING;

        final int bits = mode.getBits();
        LOG.error("Invalid file-mode bits '" + bits + "' encountered.");
        // fall back to a regular file for unknown modes
        return REGULAR_FILE;
    }

    GitFileMode(int modeBits) {
        this.modeBits = modeBits;
    }

    @Override
    public String toString() {
        // Example: the regular file mode bits print as "100644".
        return Integer.toOctalString(modeBits);
    }
}
