/*
 * Refreshes the view's changes view on the UI thread on each change notification, whatever item
 * changed.
 */
package norterex;

class RefreshOnChangeListener implements ObjectChangeListener {
    final LogView2 context;

    RefreshOnChangeListener(LogView2 context) {
        this.context = context;
    }

    @Override
    public void notifyChanged(Object p_changedItem) {
        ResourceManager.runOnUi(() -> {
            context.changesView.refresh();
        }, context.changesView);
    }
}
