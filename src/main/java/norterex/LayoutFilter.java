package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which bindings of the branch layout are fetched.
 */
public interface LayoutFilter {

    LayoutFilter DEFAULT = binding -> true;

    boolean accepts(@NotNull BranchBinding binding);
}
