package norterex;

/**
 * Only starts the tracing of refreshes (see {@link RefreshBugTracker}). It reads no selection or
 * repository state.
 */
public class DebugStartRefreshTraceAction extends ActionBase {
    @Override
    protected void execute() {
        RefreshBugTracker.start();
    }
}
