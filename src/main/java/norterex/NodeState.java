package norterex;

/**
 * State of a node in the repository tree.
 */
public enum NodeState {
    UNKNOWN
}
