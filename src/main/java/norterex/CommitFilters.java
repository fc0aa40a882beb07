package norterex;

/**
 * The node settings a log window starts with.
 */
final class CommitFilters {

    static final NodeSettings DEFAULT = NodeSettings.DEFAULT;

    private CommitFilters() {
    }
}
