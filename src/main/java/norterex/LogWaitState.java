/*
 * Acts as the wait state the log window's task queue reports to: it counts as disposed whenever
 * the window is, and when it finishes it also refreshes the window's log panel.
 */
package norterex;

class LogWaitState extends AbstractProgressTask {
    final HgLogView owner;

    LogWaitState(final HgLogView owner, final ProgressDisplay options) {
        super(options);
        this.owner = owner;
    }

    @Override
    public boolean isDisposed() {
        return owner.isDisposed();
    }

    @Override
    public void onFinished() {
        super.onFinished();
        // The panel is refreshed only after the base class has finished.
        owner.dataLoader.refreshPanel();
    }
}
