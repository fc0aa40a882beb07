package norterex;

/**
 * A special state the working tree is in while an operation waits to be continued or ended.
 */
public enum WorkingTreeState {
    NONE,
    MERGING,
    REBASING,
    CHERRY_PICKING,
    REVERTING,
    BISECTING
}
