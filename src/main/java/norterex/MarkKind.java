package norterex;

/**
 * Whether a commit marked in the log of a running rebase or bisect is still to do or done.
 */
public enum MarkKind {
    done,
    todo
}
