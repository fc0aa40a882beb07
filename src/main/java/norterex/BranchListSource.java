package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the branches of the current selection: the primary list, and the secondary list of the
 * other side, e.g. the outgoing branches.
 */
public interface BranchListSource {

    @NotNull
    BranchList getBranchList(boolean secondary);

    void addListener(@NotNull BranchListListener listener);
}
