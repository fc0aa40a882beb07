package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Listens for the results (e.g. pull requests and reviews) loaded for the selection of a branch
 * panel and hands them, together with the menu being built, to the subclass on the UI thread.
 */
abstract class ResultsListenerBase extends Updater {

    private final boolean includeRemote;
    private final boolean includeReviews;
    protected final BranchPanelModel panel;
    protected final ToolConfig tools;
    protected final RepoView view;
    protected final EventLog eventLog;

    protected ResultsListenerBase(boolean includeRemote, boolean includeReviews, @NotNull BranchPanelModel panel, @NotNull ToolConfig tools,
                                  @NotNull RepoView view, @NotNull EventLog eventLog) {
        this.includeRemote = includeRemote;
        this.includeReviews = includeReviews;
        this.panel = panel;
        this.tools = tools;
        this.view = view;
        this.eventLog = eventLog;
    }

    protected abstract void onResultsLoaded(@Nullable List results, @NotNull ActionSet actions);

    public final boolean isIncludeRemote() {
        return includeRemote;
    }

    public final boolean isIncludeReviews() {
        return includeReviews;
    }

    /**
     * Delivers the results loaded for the current selection; null when none could be loaded.
     */
    public final void resultsLoaded(@Nullable List results, @NotNull ActionSet actions) {
        lastResults = results;
        lastActions = actions;
        ResourceManager.runAsync(() -> onResultsLoaded(results, actions));
    }

    /**
     * Fills the branches view's menu with the stash commands of the window, which act on the
     * selected stash; the view pushes the results it loaded for the selection.
     */
    @Override
    public final void update(@Nullable List nodes, @NotNull ActionSet actionSet) {
        actionSet.add(CommandIds.stashApply);
        actionSet.add(CommandIds.stashDrop);
        actionSet.add(CommandIds.stashRename);
        resultsLoaded(nodes, actionSet);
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
