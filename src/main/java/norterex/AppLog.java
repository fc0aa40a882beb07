package norterex;

/**
 * The general application log, for messages that belong to no more specific logger.
 */
final class AppLog {
    static final JdkLogger LOG = LoggerFactory.getLogger("norterex");

    private AppLog() {
    }
}
