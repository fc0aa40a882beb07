package norterex;

/**
 * Merge item that can take all changes of its first or of its second side.
 */
public interface SideMergeable extends MergeItem {
    void applyFirst();

    void applySecond();

    boolean isFirstApplied();

    boolean isSecondApplied();
}
