package norterex;

/**
 * Figures of a line graph walk: the revisions visited and the distinct lines found.
 */
public final class LineGraphStats {

    private final int revisionCount;
    private final int lineCount;

    public LineGraphStats(int revisionCount, int lineCount) {
        this.revisionCount = revisionCount;
        this.lineCount = lineCount;
    }

    public int getRevisionCount() {
        return revisionCount;
    }

    public int getLineCount() {
        return lineCount;
    }

    @Override
    public String toString() {
        return revisionCount + " revisions, " + lineCount + " lines";
    }
}
