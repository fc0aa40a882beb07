/*
 * An immutable record of one repository location and its file tree, with a modified state for the
 * working tree and another for the index. The constructor sets all four values and the getters
 * return them unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Whether the working tree and the index of a model's repository are modified.
 */
public final class RootStatus {
    @NotNull
    private final WorkingTreeLocation repository;
    @NotNull
    private final FileTreeRoot fileTree;
    @NotNull
    private final ModifiedState workingTreeState;
    @NotNull
    private final ModifiedState indexState;

    /**
     * The two states are kept apart, so a file can be modified in the working tree while the index
     * is unmodified, or the other way round.
     */
    public RootStatus(@NotNull WorkingTreeLocation repository, @NotNull FileTreeRoot fileTree, @NotNull ModifiedState workingTreeState,
                      @NotNull ModifiedState indexState) {
        this.repository = repository;
        this.fileTree = fileTree;
        this.workingTreeState = workingTreeState;
        this.indexState = indexState;
    }

    @NotNull
    public WorkingTreeLocation getRepository() {
        return repository;
    }

    @NotNull
    public FileTreeRoot getFileTree() {
        return fileTree;
    }

    @NotNull
    public ModifiedState getWorkingTreeState() {
        return workingTreeState;
    }

    @NotNull
    public ModifiedState getIndexState() {
        return indexState;
    }

    @Override
    public String toString() {
        // Shows the location with both states, for logging.
        return repository + ": wt=" + workingTreeState + ", index=" + indexState;
    }
}
