/*
 * Two shared instances say whether a log chooser lets the user pick one commit or several; the
 * private constructor means callers only ever get these two, through the factory methods.
 */
package norterex;

/**
 * How many commits a log chooser lets the user pick.
 */
final class LogChooserOptions {

    /**
     * True means the chooser allows a single commit.
     */
    private static final LogChooserOptions SINGLE = new LogChooserOptions(true);
    private static final LogChooserOptions MULTIPLE = new LogChooserOptions(false);

    static LogChooserOptions singleCommit() {
        return SINGLE;
    }

    static LogChooserOptions multipleCommits() {
        return MULTIPLE;
    }

    private final boolean singleCommit;

    private LogChooserOptions(boolean singleCommit) {
        this.singleCommit = singleCommit;
    }

    boolean isSingleCommit() {
        return singleCommit;
    }
}
