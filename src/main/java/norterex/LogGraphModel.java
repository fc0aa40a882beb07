package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The log graph a context menu was opened on.
 */
public interface LogGraphModel {

    @NotNull
    GraphController getGraphController();
}
