package norterex;

/**
 * The side of a two-sided diff: the old (left) side, the new (right) side, or both.
 */
public enum DiffSide {
    LEFT,
    RIGHT,
    BOTH
}
