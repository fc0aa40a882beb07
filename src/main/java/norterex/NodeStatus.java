package norterex;

/**
 * Where a repository node of a tree is: a repository on this machine, or none.
 */
public enum NodeStatus {
    NONE,
    LOCAL
}
