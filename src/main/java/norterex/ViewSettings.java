package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings of a log view.
 */
public interface ViewSettings {

    /**
     * Whether the working tree is shown as a row of the graph.
     */
    boolean isWorkingTreeShown();

    @NotNull
    Object getDisplayOptions();
}
