package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A named branch label shown at a graph item.
 */
public interface GraphBranchLabel {
    @NotNull
    String getName();

    boolean isClosed();
}
