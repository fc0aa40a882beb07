package norterex;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * What the views and actions of a log window share: the parent of its dialogs, its graph with
 * the viewer and reveal of commits, and the window's own actions.
 */
public interface ViewContext extends LogGraphModel {
    @NotNull
    DialogParent getDialogParent();

    /** The viewer of the window's graph. */
    @NotNull
    CommitGraphViewer getNodeCache();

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
    void registerAll(@NotNull LogWindowSelectionModel selection, @NotNull BiConsumer<Action, ActionBase> registrar);

    /**
     * Adds the window's own actions to the map.
     */
    void registerAll(@NotNull ResultSink actions);

    /**
     * Releases what the window holds.
     */
    void close();
}
