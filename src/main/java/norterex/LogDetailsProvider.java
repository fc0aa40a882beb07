/*
 * Builds log details from the listener's current working tree, according to the cache mode read at
 * each call.
 */
package norterex;

class LogDetailsProvider implements LogUpdateResult {
    private final ModelListener listener;
    private final WorkingTreeSettings settings;

    protected LogDetailsProvider(ModelListener listener, WorkingTreeSettings settings) {
        this.listener = listener;
        this.settings = settings;
    }

    @Override
    public LogDetails getDetails() {
        final WorkingTreeCacheMode mode = settings.getMode();
        // With no mode there are no details, and the listener is never queried.
        if (mode == null) {
            return LogDetails.NONE;
        }
        final WorkingTree workingTree = listener.getModel();
        // Any mode other than on-demand gets both flags set, while on-demand leaves the choice to
        // LogDetails.of.
        if (mode != WorkingTreeCacheMode.ondemand) {
            return new LogDetails(true, true, workingTree);
        }
        return LogDetails.of(workingTree);
    }
}
