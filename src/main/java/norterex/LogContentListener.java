/*
 * Forwards content changes from the log's selection model to the owning window's chooser tree
 * model.
 */
package norterex;

class LogContentListener implements ContentChangeListener {
    final HgLogView owner;

    LogContentListener(final HgLogView owner) {
        this.owner = owner;
    }

    @Override
    public void contentChanged() {
        // HgLogView adds this listener before assigning logModel, so a change in between finds it
        // null.
        if (owner.logModel != null) {
            owner.logModel.refreshContent();
        }
    }
}
