/*
 * Delayed task that, when it fires, marks the owner's viewer stale if the model's current and last
 * keys differ by reference.
 */
package norterex;

class PreviewRefreshTask extends DelayedTask {

    final AbstractComparePreview owner;

    PreviewRefreshTask(AbstractComparePreview owner, int delay, boolean increase, ViewBase view) {
        super(delay, increase, view);
        this.owner = owner;
    }

    @Override
    protected void runTask() {
        if (owner.model.getCurrentKey() != owner.model.getLastKey()) {
            owner.getChangeSet().markStale();
        }
    }
}
