package norterex;

/**
 * The kind of a ref shown at a commit of the blame graph.
 */
public enum BlameRefType {
    branch,
    remoteBranch,
    tag
}
