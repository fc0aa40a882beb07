/*
 * Progress task for a RepositoryPanel that counts as disposed when the panel's owner is, and
 * schedules a model update after finishing.
 */
package norterex;

class RefreshGuard extends AbstractProgressTask {
    final RepositoryPanel owner;

    RefreshGuard(RepositoryPanel panel, ProgressDisplay context) {
        super(context);
        owner = panel;
    }

    @Override
    public boolean isDisposed() {
        return owner.owner.isDisposed();
    }

    @Override
    public void onFinished() {
        super.onFinished();
        owner.modelHolder.scheduleUpdate();
    }
}
