package norterex;

/**
 * Whether a repository node has a rebase in progress that the log's Rebase Continue can go on
 * with.
 */
public enum NodeKind {
    SUPPORTED,
    UNSUPPORTED
}
