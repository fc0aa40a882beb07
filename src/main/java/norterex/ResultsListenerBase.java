package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The context menu of a branch panel's Branches view, as its commit list menu lays it out; the
 * results (e.g. pull requests and reviews) loaded for the selection are handed, together with the
 * menu being built, to the subclass on the UI thread.
 */
abstract class ResultsListenerBase extends CommitListMenu {

    protected final BranchPanelModel panel;
    protected final ToolConfig tools;
    protected final RepoView view;
    protected final EventLog eventLog;

    protected ResultsListenerBase(boolean showReorder, boolean isLocal, @NotNull BranchPanelModel panel, @NotNull ToolConfig tools,
                                  @NotNull RepoView view, @NotNull EventLog eventLog) {
        super(showReorder, isLocal);
        this.panel = panel;
        this.tools = tools;
        this.view = view;
        this.eventLog = eventLog;
    }

    protected abstract void onResultsLoaded(@Nullable List results, @NotNull ActionSet actions);

    /**
     * Delivers the results loaded for the current selection; null when none could be loaded.
     */
    public final void resultsLoaded(@Nullable List results, @NotNull ActionSet actions) {
        lastResults = results;
        lastActions = actions;
        ResourceManager.runAsync(() -> onResultsLoaded(results, actions));
    }

    /** The window's commands cover the repository; the menu has no entries of its own for it. */
    @Override
    protected final void addRepositoryItems(@Nullable List nodes, @NotNull ActionSet actions) {
    }

    /** The results loaded for the selection come last. */
    @Override
    protected final void addFooterItems(@Nullable List nodes, @NotNull ActionSet actions) {
        resultsLoaded(nodes, actions);
    }

    /** Delivers the results last loaded again, e.g. after the selection's menu was rebuilt. */
    @Override
    public final void refresh() {
        final ActionSet actions = lastActions;
        if (actions != null) {
            resultsLoaded(lastResults, actions);
        }
    }

    @Nullable
    private List lastResults;
    @Nullable
    private ActionSet lastActions;
}
