package norterex;

/**
 * Logs exceptions that end a thread, so they reach the log and through it the bug reporting.
 */
public final class CrashHandlers {

    private CrashHandlers() {
    }

    public static void install() {
        Log log = LogFactory.get("norterex.crash");
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> log.error("Uncaught exception in thread " + thread.getName(), throwable));
    }
}
