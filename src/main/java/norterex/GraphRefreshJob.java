package norterex;

/**
 * Scheduled task that runs the given action when it fires, e.g. the coalesced tab title update.
 */
class GraphRefreshJob extends ScheduledTask
{
    final Runnable action;
    final AbstractGraphController controller;

    GraphRefreshJob(AbstractGraphController controller, int delay, boolean restartOnTrigger, ViewBase pending, Runnable action) {
        this.controller = controller;
        this.action = action;
        // The fields are assigned before the super call, so the action is set before the
        // superclass constructor runs.
        super(delay, restartOnTrigger, pending);
    }

    @Override
    protected void execute() {
        this.action.run();
    }
}
