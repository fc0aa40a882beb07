package norterex;

/**
 * The stage of an index entry: the normal entry, or during a conflict the common base and the two
 * sides being merged.
 */
public enum IndexStage {
    NORMAL,
    BASE,
    OURS,
    THEIRS
}
