package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Branch a ref tracks.
 */
public interface TrackingBranch {
    @NotNull
    String getName();
}
