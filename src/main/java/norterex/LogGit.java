package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The log of the Git log views.
 */
final class LogGit {

    private static final JdkLogger log = LoggerFactory.getLogger("norterex.log");

    private LogGit() {
    }

    static void debug(@NotNull String message) {
        log.debug(message);
    }
}
