package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Is shown the files and directories of a status tree walk.
 */
public abstract class TreeVisitor {

    @NotNull
    private final ScanMode mode;

    protected TreeVisitor(@NotNull ScanMode mode) {
        this.mode = mode;
    }

    /**
     * Whether the walk shows files, or directories only.
     */
    @NotNull
    public ScanMode getMode() {
        return mode;
    }

    public abstract void visitFile(@NotNull FileEntry file);

    public abstract void visitDirectory(@NotNull DirectoryEntry directory);
}
