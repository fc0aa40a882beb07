package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the per-ref and per-branch visibility settings that are passed to
 * BranchFilter.applyFilter.
 */
public class FilterState {

    private final Map<Ref2,Boolean> refVisibility = new HashMap<>();
    private final Map<Branch2,Boolean> branchVisibility = new HashMap<>();


    FilterState() {
    }


    @NotNull
    public Map<Ref2, Boolean> getRefVisibility() {
        return Collections.unmodifiableMap(refVisibility);
    }

    @NotNull
    public Map<Branch2, Boolean> getBranchVisibility() {
        // A branch value may be null, and a null value is stored as an entry, unlike a missing
        // key.
        return Collections.unmodifiableMap(branchVisibility);
    }


    /**
     * A null visible value is stored as such rather than removing the entry.
     */
    public void setBranchVisibility(@NotNull Branch2 branch, @Nullable Boolean visible) {
        branchVisibility.put(branch, visible);
    }

    public void setRefVisibility(@NotNull Ref2 ref, boolean visible) {
        refVisibility.put(ref, visible);
    }

}
