package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The root of one working tree model. All entries and directories of a model refer to the same
 * instance; its root node is replaced when the repository is rescanned.
 */
public final class FileTreeRoot {
    @NotNull
    private volatile FileNode root;
    @Nullable
    private volatile LogModel logModel;
    @Nullable
    private volatile RepositoryGrouping statusModel;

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

    /**
     * The log model of the window the tree is shown in, null until the table is linked.
     */
    @Nullable
    public LogModel getLogModel() {
        return logModel;
    }

    public void setLogModel(@NotNull LogModel logModel) {
        this.logModel = logModel;
    }

    /**
     * The model of the repositories and groups the tree's repository is listed in, null until the
     * table is linked.
     */
    @Nullable
    public RepositoryGrouping getStatusModel() {
        return statusModel;
    }

    public void setStatusModel(@NotNull RepositoryGrouping statusModel) {
        this.statusModel = statusModel;
    }
}
