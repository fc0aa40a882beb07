/*
 * Collects visibility choices for each ref and each group in two maps, which are handed to
 * BranchFilter.applyFilter. Only code in this package can create one. The getters return read-only
 * views that show later changes.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilterState {

    private final Map<BranchTreeRef,Boolean> refVisibility = new HashMap<>();
    private final Map<BranchTreeGroup,Boolean> branchVisibility = new HashMap<>();


    FilterState() {
    }


    @NotNull
    public Map<BranchTreeRef, Boolean> getRefVisibility() {
        return Collections.unmodifiableMap(refVisibility);
    }

    @NotNull
    public Map<BranchTreeGroup, Boolean> getBranchVisibility() {
        return Collections.unmodifiableMap(branchVisibility);
    }


    /**
     * Accepts null, so a group can have an entry with no decision; refs always get true or false.
     */
    public void setBranchVisibility(@NotNull BranchTreeGroup branch, @Nullable Boolean visible) {
        branchVisibility.put(branch, visible);
    }

    public void setRefVisibility(@NotNull BranchTreeRef ref, boolean visible) {
        refVisibility.put(ref, visible);
    }

}
