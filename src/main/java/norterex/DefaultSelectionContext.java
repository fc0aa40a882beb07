package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Selection of a branches view: the repository of the selected item and its checked-out branch.
 * Without a selected item there is neither. New branch names are checked against the item's local
 * branches.
 */
final class DefaultSelectionContext extends SelectionContext {

    @NotNull
    private final List existingBranches;

    DefaultSelectionContext(@NotNull BranchViewBase view, @Nullable BranchSnapshot selected) {
        super(headName(selected), null, selected != null ? selected.getRepository() : null);
        this.existingBranches = localBranches(selected);
    }

    @Override
    protected Collection getExistingBranches() {
        return existingBranches;
    }

    /**
     * The item's local branches by their short names.
     */
    @NotNull
    private static List localBranches(@Nullable BranchSnapshot selected) {
        final List branches = new ArrayList();
        if (selected != null) {
            for (Object branch : selected.getBranches()) {
                if (branch instanceof GitBranchNode && ((GitBranchNode) branch).getRef().isBranch()) {
                    branches.add(new BranchRef(new BookmarkRequest(((GitBranchNode) branch).getRef().getShortName())));
                }
            }
        }
        return branches;
    }

    /**
     * The full name of the branch marked as HEAD among the item's branches, null if none is.
     */
    @Nullable
    private static RefName headName(@Nullable BranchSnapshot selected) {
        if (selected == null) {
            return null;
        }
        for (Object branch : selected.getBranches()) {
            if (branch instanceof GitBranchNode && ((GitBranchNode) branch).isHead()) {
                return RefName.parse(((GitBranchNode) branch).getRef().getName());
            }
        }
        return null;
    }
}
