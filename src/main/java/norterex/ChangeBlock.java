package norterex;

/**
 * A block of changed lines: from start to end, inclusive, on each side. An empty side has its end
 * one line before its start.
 */
public final class ChangeBlock {

    private final int start1;
    private int end1;
    private final int start2;
    private int end2;

    public ChangeBlock(int start1, int end1, int start2, int end2) {
        this.start1 = start1;
        this.end1 = end1;
        this.start2 = start2;
        this.end2 = end2;
    }

    public int getStart1() {
        return start1;
    }

    public int getEnd1() {
        return end1;
    }

    public int getStart2() {
        return start2;
    }

    public int getEnd2() {
        return end2;
    }

    /**
     * Takes in the next line on both sides.
     */
    public void extend() {
        end1++;
        end2++;
    }

    @Override
    public String toString() {
        return "[" + start1 + ".." + end1 + "] -> [" + start2 + ".." + end2 + "]";
    }
}
