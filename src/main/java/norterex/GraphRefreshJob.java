package norterex;

/**
 * Scheduled task that runs the given action when it fires, e.g. the coalesced tab title update.
 */
class GraphRefreshJob extends ScheduledTask
{
    final Runnable action;
    final AbstractGraphController controller;

    GraphRefreshJob(AbstractGraphController controller, int delay, boolean restartOnTrigger, ViewBase pending, Runnable action) {
        // The superclass constructor only stores its arguments, so the fields can be set after it.
        super(delay, restartOnTrigger, pending);
        this.controller = controller;
        this.action = action;
    }

    @Override
    protected void execute() {
        this.action.run();
    }
}
