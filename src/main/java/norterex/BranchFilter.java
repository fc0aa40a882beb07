package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which refs and branches are shown; getBranchState may return null, unlike
 * isBranchVisible.
 */
public interface BranchFilter {

    boolean isRefVisible(@NotNull Ref2 ref);

    Boolean getBranchState(@NotNull Branch2 branch);

    boolean isBranchVisible(@NotNull Branch2 branch);

    void applyFilter(@NotNull FilterState filterState);

    void setListener(@NotNull ObjectChangeListener listener);
}
