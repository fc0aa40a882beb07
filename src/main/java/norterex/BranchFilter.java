/*
 * Decides which refs and branch groups of the tree are visible, applies a FilterState and reports
 * changes to one listener.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface BranchFilter {

    boolean isRefVisible(@NotNull BranchTreeRef ref);

    Boolean getBranchState(@NotNull BranchTreeGroup branch);

    boolean isBranchVisible(@NotNull BranchTreeGroup branch);

    void applyFilter(@NotNull FilterState filterState);

    void setListener(@NotNull ObjectChangeListener listener);
}
