package norterex;

/**
 * Told which rows of a tree are visible, e.g. after scrolling.
 */
@FunctionalInterface
public interface RangeListener {

    /**
     * @param lo the index of the first visible row
     * @param hi the index of the last visible row
     */
    void visibleRangeChanged(int lo, int hi);
}
