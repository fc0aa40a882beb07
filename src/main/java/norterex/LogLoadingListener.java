/*
 * Toggles the log window's busy state around background tasks: onStart marks the view state busy,
 * shows the wait text and turns on the busy indicator, and onEnd undoes this. Both methods assert
 * that they run on the UI thread.
 */
package norterex;

class LogLoadingListener implements TaskListener {
    final AbstractProgressTask view;
    final BusyIndicator progress;
    final HgLogView owner;

    LogLoadingListener(final HgLogView owner, final AbstractProgressTask view, final BusyIndicator progress) {
        this.owner = owner;
        this.view = view;
        this.progress = progress;
    }

    @Override
    public void onStart() {
        UiThread.assertUiThread();
        // A disposed window is left untouched when a task starts.
        if (owner.isDisposed()) {
            return;
        }
        // An already busy window is left as is, so overlapping starts set the wait text once and
        // the first onEnd clears the busy state.
        if (owner.commandMenu.isBusy()) {
            return;
        }
        owner.commandMenu.setBusy(true);
        view.setText("Please wait");
        progress.setBusy(true);
    }

    @Override
    public void onEnd() {
        UiThread.assertUiThread();
        // There is nothing to end unless a start marked the window busy.
        if (!owner.commandMenu.isBusy()) {
            return;
        }
        // The wait state finishes even on a disposed window; only the busy flag and the indicator
        // are then left as they are.
        view.onFinished();
        if (owner.isDisposed()) {
            return;
        }
        owner.commandMenu.setBusy(false);
        progress.setBusy(false);
    }
}
