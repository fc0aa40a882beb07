package norterex;

/**
 * Error kinds of the Subversion fetch.
 */
public enum ErrorCode {
    // A path of an edit is missing from the log entries; maybe Subversion issue 4129.
    MAYBE_ISSUE4129,
    // The repository is corrupted by Subversion issue 4129.
    ISSUE4129,
    // The trees of a detached join do not match.
    DETACHED_JOIN_CONSISTENCY_CHECK
}
