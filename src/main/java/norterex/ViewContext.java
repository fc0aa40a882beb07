package norterex;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * What the views and actions of a log window share: dialogs, the command queue and the window's
 * own actions.
 */
public interface ViewContext extends ActionHost {
    @NotNull
    DialogParent getDialogParent();

    /**
     * Queue for the commands the window's actions start.
     */
    @NotNull
    CommandQueue getTaskRunner();

    @NotNull
    NodeCache2 getNodeCache();

    @NotNull
    CommitReveal getCommitReveal();

    @NotNull
    GraphController getGraphController();

    /**
     * The graph's filter action; the window's filter command runs it when the graph or one of its
     * views has the focus.
     */
    @NotNull
    ActionBase getBaseAction();

    /**
     * Registers the window's base actions for the given selection.
     */
    void registerAll(@NotNull Commit2 selection, @NotNull BiConsumer<Action, ActionBase> registrar);

    /**
     * Adds the window's own actions to the map.
     */
    void registerAll(@NotNull ResultSink actions);

    /**
     * Releases what the window holds.
     */
    void close();
}
