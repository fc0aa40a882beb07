package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Selection of a branches view: the repository of the selected item and its checked-out branch.
 * Without a selected item there is neither.
 */
final class DefaultSelectionContext extends SelectionContext {

    DefaultSelectionContext(@NotNull BranchViewBase view, @Nullable BranchSnapshot selected) {
        super(headName(selected), null, selected != null ? selected.getRepository() : null);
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
            if (branch instanceof BranchNode2 && ((BranchNode2) branch).isHead()) {
                return RefName.parse(((BranchNode2) branch).getRef().getName());
            }
        }
        return null;
    }
}
