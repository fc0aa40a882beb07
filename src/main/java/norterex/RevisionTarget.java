package norterex;

/**
 * Which revision of a line an action of the blame view goes to.
 */
public enum RevisionTarget {
    previous,
    current,
    next
}
