package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What is selected in a log window: the repository roots, the changes, the branches of the branch
 * tree and which view has focus; it can also select stashes and tags in the branch tree.
 */
interface LogWindowSelection {
    @NotNull
    EmptyNodeList getSelectedChanges();

    @NotNull
    EntrySelection getRefSelection();

    @Nullable
    FileNode getLocalRootNode();

    @NotNull
    FileNode requireLocalRootNode();

    @NotNull
    Set getLocalRoots();

    @NotNull
    Set getOtherRoots();

    @NotNull
    BranchSelection getLocalSelection();

    @NotNull
    BranchSelection getSelection(boolean remote);

    boolean isBranchesView();

    @NotNull
    StatusSummary getStatusSummary();

    void selectStash(String name);

    void selectTag(String name);

    /**
     * Whether the selection can show the branch or commit; otherwise it tries to select the name
     * in the branch tree.
     */
    boolean revealSelection(@Nullable String name, boolean branch, boolean commit, boolean fromGraph);

    boolean isFilesView();

    boolean isRepositoriesView();
}
