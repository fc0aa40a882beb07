package norterex;

/**
 * Whether a repository node supports the history operations of the Git log.
 */
public enum NodeKind {
    SUPPORTED,
    UNSUPPORTED
}
