package norterex;

/**
 * Graph panel that defers refreshes while the filter field has focus.
 */
class FocusAwareGraphPanel extends GraphController {
    final GraphFilterController owner;

    FocusAwareGraphPanel(GraphFilterController owner, boolean hasMode, LastChangedProvider lastChangedProvider, LogContext settings,
            RefColors refColors, RefChangeListener selectionHighlightSource, RefChangeListener commitPathFilterSource,
            Preferences preferences, StatLogger statLogger) {
        super(hasMode, lastChangedProvider, settings, refColors, selectionHighlightSource, commitPathFilterSource, preferences, statLogger);
        this.owner = owner;
    }

    @Override
    public void refresh() {
        // Needs owner.filterModel, which exists only after GraphView created the filter controls;
        // the search field itself comes later, with the pane's side control.
        if (owner.filterModel.isFocused()) {
            return;
        }

        super.refresh();
    }
}
