/*
 * Handles a new-log request by rebuilding the working tree for the requested scopes when needed.
 * It then returns a details provider bound to the model's listener and settings.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

class LogUpdater implements LogUpdateHandler {
    private final LocationModel model;
    private final WorkingTreeSettings settings;

    protected LogUpdater(LocationModel model, WorkingTreeSettings settings) {
        this.model = model;
        this.settings = settings;
    }

    @NotNull
    @Override
    public LogUpdateResult updateForNewLog(@NotNull NewLogParameters p_newLogParameters, @NotNull ProgressMonitor p_monitor)
            throws MissingCredentialsException {
        final ScopeFilter scopeFilter = (ScopeFilter) p_newLogParameters.getFilter();
        final ModelListener model = this.model.getListener();
        // A rebuild needs a scope filter together with either on-demand caching or a filter that
        // excludes defaults. For example, ALL_SCOPES under any mode other than on-demand skips it,
        // because its includeDefaults is true.
        if (scopeFilter != null
                && (settings.getMode() == WorkingTreeCacheMode.ondemand || !scopeFilter.includeDefaults)) {
            final Collection scopes = scopeFilter.scopes;
            // An empty scope collection also skips the rebuild, and the listener keeps its current
            // tree.
            if (scopes.size() > 0) {
                final WorkingTree newWt = this.model
                        .createWorkingTree(p_newLogParameters.getFirst(), p_newLogParameters
                                        .getSecond(), scopes,
                                this.model.getFilter(), p_monitor);
                // The listener receives its current tree alongside the newly built one.
                model.onModelChanged(model.getModel(), newWt);
            }
        }
        return new LogDetailsProvider(model, settings);
    }
}
