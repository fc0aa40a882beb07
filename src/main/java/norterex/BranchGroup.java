package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A group of refs in a branch view, e.g. "Local Branches" or "Tags".
 */
public interface BranchGroup {

    /**
     * The display name of the group.
     */
    @NotNull
    String getName();
}
