/*
 * Shows a busy state on the owning tab while a task runs. onStart marks the file table busy, shows
 * a wait text and tells the callback; onEnd reverses this. The file table's busy flag guards both,
 * so a start while busy or an end while idle does nothing.
 */
package norterex;

class BusyIndicatorListener implements TaskListener {
    BusyIndicatorListener(RepositoryTab owner, BusyStateListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onStart() {
        ResourceManager.assertUiThread();

        // A nested start leaves the existing busy state as it is.
        if (owner.fileTableController.isBusy())
            return;

        if (owner.getControl().isDisposed())
            return;

        owner.fileTableController.setBusy(true);

        owner.refreshScheduler.setText("Please wait");
        callback.setBusy(true);
    }

    @Override
    public void onEnd() {
        ResourceManager.assertUiThread();

        if (!owner.fileTableController.isBusy())
            return;

        // This runs before the disposed check, so the scheduler is told the task finished even
        // when the control is gone.
        owner.refreshScheduler.onFinished();

        if (owner.getControl().isDisposed())
            return;

        owner.fileTableController.setBusy(false);
        callback.setBusy(false);
    }

    //----------------------------------------------------------------------------------------------
    // Members
    //

    final BusyStateListener callback;
    final RepositoryTab owner;
}
