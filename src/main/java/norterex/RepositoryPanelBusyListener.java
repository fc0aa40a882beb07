/*
 * Marks a repository panel busy while a task runs: onStart sets the view actions' busy flag, the
 * progress text and the busy indicator, and onEnd clears them; both need the display thread and
 * check the flag first, so a repeated start or end does nothing.
 */
package norterex;

class RepositoryPanelBusyListener implements TaskListener {
    final AbstractProgressTask view;
    final BusyIndicator busyIndicator;
    final RepositoryPanel owner;

    RepositoryPanelBusyListener(RepositoryPanel panel, AbstractProgressTask progressView, BusyIndicator indicator) {
        owner = panel;
        view = progressView;
        busyIndicator = indicator;
    }

    @Override
    public void onStart() {
        ResourceManager.assertDisplayThread();
        if (owner.viewActions.isBusy()) {
            return;
        }
        if (owner.getOwner().isDisposed()) {
            return;
        }
        owner.viewActions.setBusy(true);
        view.setText("Please wait");
        busyIndicator.setBusy(true);
    }

    @Override
    public void onEnd() {
        ResourceManager.assertDisplayThread();
        if (!owner.viewActions.isBusy()) {
            return;
        }
        // The progress view is finished even when the owner is already disposed; only then are the
        // busy flags left as they are.
        view.onFinished();
        if (owner.getOwner().isDisposed()) {
            return;
        }
        owner.viewActions.setBusy(false);
        busyIndicator.setBusy(false);
    }
}
