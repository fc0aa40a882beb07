package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of one repository node of a repository model: its tree node, its status, and whether
 * it has been loaded in the given generation.
 */
public final class ModelState implements NodeInfo, ModelTreeEntry {
    @NotNull
    private final RepoPath key;
    @NotNull
    private final RepoPath rootPath;
    @NotNull
    private final RepoPath relativePath;
    @NotNull
    private final RepoPath path;
    @NotNull
    private final ModelTreeNode treeNode;
    @NotNull
    private final NodeStatus status;
    @NotNull
    private final ModifiedState workTreeState;
    @NotNull
    private final ModifiedState indexState;
    private final boolean loaded;
    @NotNull
    private final Revision generation;
    /** How the node's entry in the working tree of its parent was found, when it was scanned. */
    @Nullable
    private final WorkingTreeStatusType workTreeStatus;
    @Nullable
    private final IndexStatus indexStatus;

    public ModelState(@NotNull RepoPath key, @NotNull RepoPath rootPath, @NotNull RepoPath relativePath, @NotNull RepoPath path,
                      @NotNull ModelTreeNode treeNode, @NotNull NodeStatus status, @NotNull ModifiedState workTreeState,
                      @NotNull ModifiedState indexState, boolean loaded, @NotNull Revision generation) {
        this(key, rootPath, relativePath, path, treeNode, status, workTreeState, indexState, loaded, generation, null, null);
    }

    /**
     * @param workTreeStatus how the scan of the parent repository found the node's directory, e.g.
     *                       a submodule's
     * @param indexStatus    how the parent's index holds the node against HEAD
     */
    public ModelState(@NotNull RepoPath key, @NotNull RepoPath rootPath, @NotNull RepoPath relativePath, @NotNull RepoPath path,
                      @NotNull ModelTreeNode treeNode, @NotNull NodeStatus status, @NotNull ModifiedState workTreeState,
                      @NotNull ModifiedState indexState, boolean loaded, @NotNull Revision generation,
                      @Nullable WorkingTreeStatusType workTreeStatus, @Nullable IndexStatus indexStatus) {
        this.workTreeStatus = workTreeStatus;
        this.indexStatus = indexStatus;
        this.key = key;
        this.rootPath = rootPath;
        this.relativePath = relativePath;
        this.path = path;
        this.treeNode = treeNode;
        this.status = status;
        this.workTreeState = workTreeState;
        this.indexState = indexState;
        this.loaded = loaded;
        this.generation = generation;
    }

    @NotNull
    public RepoPath getKey() {
        return key;
    }

    @NotNull
    public ModelTreeNode getTreeNode() {
        return treeNode;
    }

    /** The entry (the repository node) of the tree node. */
    @NotNull
    public ModelRepositoryKey getNode() {
        return treeNode.getEntry();
    }

    /** Whether the working tree of the node's repository has changes. */
    @NotNull
    public ModifiedState getWorkTreeState() {
        return workTreeState;
    }

    /** Whether the index of the node's repository has changes. */
    @NotNull
    public ModifiedState getIndexState() {
        return indexState;
    }

    public boolean isLoaded() {
        return loaded;
    }

    @NotNull
    @Override
    public RepoPath getPath() {
        return path;
    }

    @Nullable
    @Override
    public WorkingTreeStatusType getWorkTreeStatus() {
        return workTreeStatus;
    }

    @Nullable
    @Override
    public IndexStatus getIndexStatus() {
        return indexStatus;
    }

    @NotNull
    public Revision getGeneration() {
        return generation;
    }

    @Override
    public String toString() {
        return key + " " + status + (loaded ? " loaded " : " ") + generation;
    }
}
