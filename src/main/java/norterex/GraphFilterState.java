package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The filter a graph was built with.
 */
public interface GraphFilterState {

    /**
     * The branch filter, null when the graph shows all branches.
     */
    @Nullable
    RefDescriptor getDescriptor();
}
