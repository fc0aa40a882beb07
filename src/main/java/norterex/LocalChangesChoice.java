package norterex;

/**
 * What the user decided about the local changes before an operation that may touch them.
 */
public enum LocalChangesChoice {
    /** The changes may be overwritten. */
    yes,
    /** The changes must be kept; the operation must not touch a modified working tree. */
    no,
    /** As no, but untracked files do not count as changes, e.g. after the tracked ones were stashed. */
    noButIgnoreUntracked
}
