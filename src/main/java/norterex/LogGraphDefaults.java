package norterex;

/**
 * Values the log graph starts with on every start.
 */
public final class LogGraphDefaults {

    /**
     * The graph is drawn on the plain list background.
     */
    public static final String BACKGROUND = "plain";

    private LogGraphDefaults() {
    }
}
