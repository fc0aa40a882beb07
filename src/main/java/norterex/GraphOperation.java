package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Work on a loaded graph.
 */
@FunctionalInterface
public interface GraphOperation {

    void run(@NotNull ProgressMonitor monitor);
}
