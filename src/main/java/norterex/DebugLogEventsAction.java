/*
 * Toggles one static flag shared by every instance, shows it as the action's check state, and logs
 * each change; isLogging exposes the flag to other code.
 */
package norterex;

/**
 * Debug: switches the logging of file monitor events on and off.
 */
final class DebugLogEventsAction extends ActionBase {

    private static final JdkLogger log = LoggerFactory.getLogger("norterex.debug");
    /**
     * Volatile, so other threads calling isLogging see each toggle.
     */
    private static volatile boolean logging;

    DebugLogEventsAction() {
        super("Log File Monitor Events");
        setCheckable(true);
        setChecked(logging);
    }

    static boolean isLogging() {
        return logging;
    }

    @Override
    protected void execute() {
        logging = !logging;
        setChecked(logging);
        log.info("File monitor event logging " + (logging ? "on" : "off"));
    }
}
