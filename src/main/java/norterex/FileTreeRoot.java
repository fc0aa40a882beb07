package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The root of one working tree model. All entries and directories of a model refer to the same
 * instance; its root node is replaced when the repository is rescanned.
 */
public final class FileTreeRoot {
    @NotNull
    private volatile FileNode root;

    public FileTreeRoot(@NotNull FileNode root) {
        this.root = root;
    }

    @NotNull
    public FileNode getRoot() {
        return root;
    }

    public void setRoot(@NotNull FileNode root) {
        this.root = root;
    }
}
