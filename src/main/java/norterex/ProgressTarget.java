package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The editor that takes the items background work produces.
 */
interface ProgressTarget {

    void accept(@NotNull Item item);
}
