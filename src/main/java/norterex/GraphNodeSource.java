/*
 * Exposes a graph model together with its row count and whether it is loaded.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface GraphNodeSource {
    int getRowCount();
    @NotNull GraphModel getGraph();
    boolean isLoaded();
}
