package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a branch panel tells about its selection: the selected repository nodes, split into local
 * and other ones, and the states derived from them for the current view mode.
 */
public interface BranchPanelSelection {

    /**
     * Rebuilds the selection and the derived states.
     */
    void refresh();

    @NotNull
    FileChangeList getChangeList();

    @NotNull
    DetailSource getModel();

    @NotNull
    BranchDetailSource getBranchDetailSource();

    /**
     * The one selected local node, or null unless exactly one local node and nothing else is
     * selected.
     */
    @Nullable
    ModelNode getSingleSelection();

    @NotNull
    ModelNode requireSingleSelection();

    @NotNull
    Set getLocalNodes();

    @NotNull
    Set getOtherNodes();

    boolean isBranches();

    boolean isDirectoriesMode();

    boolean isFilesMode();

    @NotNull
    BranchSelectionState getPrimaryTreeState();

    /**
     * The secondary tree state when secondary is true, else the primary one.
     */
    @NotNull
    BranchSelectionState getTreeState(boolean secondary);

    @NotNull
    StatusSummary getStatusState();

    /**
     * Selects the stash with the label.
     */
    void addStash(String label);

    /**
     * Selects the stash to rename.
     */
    void renameStash(String detail);

    /**
     * Whether an action on branches, stashes or tags can be performed on the selection;
     * otherwise selects where the detail could be chosen.
     */
    boolean canPerform(@Nullable String detail, boolean checkBranches, boolean checkStashes, boolean checkTags);
}
