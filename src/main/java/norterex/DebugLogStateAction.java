package norterex;

/**
 * Debug: writes the state of the main window to the log.
 */
final class DebugLogStateAction extends ActionBase {

    private static final JdkLogger log = LoggerFactory.getLogger("norterex.debug");
    private final MainWindow window;

    DebugLogStateAction(MainWindow window) {
        super("Log File Monitor State");
        this.window = window;
    }

    @Override
    protected void execute() {
        log.info("File monitor state of " + window);
    }
}
