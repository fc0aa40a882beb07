package norterex;

/**
 * Which line of one side stands next to which line of the other side, e.g. to scroll both sides
 * of a comparison together. Lines inside a change block stand next to the start of the other
 * side's block.
 */
public final class DiffAlignment {

    private final int[] firstToSecond;
    private final int[] secondToFirst;

    DiffAlignment(int[] firstToSecond, int[] secondToFirst) {
        this.firstToSecond = firstToSecond;
        this.secondToFirst = secondToFirst;
    }

    /**
     * The line of the second side next to the given line of the first; the line count of the
     * second side for lines past the end.
     */
    public int toSecond(int firstLine) {
        return firstLine >= 0 && firstLine < firstToSecond.length ? firstToSecond[firstLine] : secondToFirst.length;
    }

    public int toFirst(int secondLine) {
        return secondLine >= 0 && secondLine < secondToFirst.length ? secondToFirst[secondLine] : firstToSecond.length;
    }
}
