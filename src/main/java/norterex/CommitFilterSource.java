package norterex;

/**
 * The log context a log window starts with.
 */
final class CommitFilterSource {

    static final LogContext DEFAULT = LogContext.DEFAULT;

    private CommitFilterSource() {
    }
}
