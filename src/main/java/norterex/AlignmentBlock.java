/*
 * Holds one matched pair of line blocks as fixed values set once in the constructor. Only the
 * start and end lines of each side have getters; the columns, the anchor lines and the score are
 * read only by toString, which prints both sides and the score on one line.
 */
package norterex;

/**
 * A block of left lines matched to a block of right lines: the start and end line and column of
 * each side, the line the match grew from on each side, and the similarity score.
 */
public final class AlignmentBlock {
    private final int leftStartLine;
    private final int leftStartColumn;
    private final int leftEndLine;
    private final int leftEndColumn;
    private final int leftAnchorLine;
    private final int rightStartLine;
    private final int rightStartColumn;
    private final int rightEndLine;
    private final int rightEndColumn;
    private final int rightAnchorLine;
    /**
     * The similarity score of the match, printed last by toString.
     */
    private final double score;

    public AlignmentBlock(int leftStartLine, int leftStartColumn, int leftEndLine, int leftEndColumn, int leftAnchorLine,
                          int rightStartLine, int rightStartColumn, int rightEndLine, int rightEndColumn, int rightAnchorLine,
                          double score) {
        this.leftStartLine = leftStartLine;
        this.leftStartColumn = leftStartColumn;
        this.leftEndLine = leftEndLine;
        this.leftEndColumn = leftEndColumn;
        this.leftAnchorLine = leftAnchorLine;
        this.rightStartLine = rightStartLine;
        this.rightStartColumn = rightStartColumn;
        this.rightEndLine = rightEndLine;
        this.rightEndColumn = rightEndColumn;
        this.rightAnchorLine = rightAnchorLine;
        this.score = score;
    }

    /**
     * Each getter returns the value passed to the constructor unchanged.
     */
    public int getLeftStartLine() {
        return leftStartLine;
    }

    public int getLeftEndLine() {
        return leftEndLine;
    }

    public int getRightStartLine() {
        return rightStartLine;
    }

    public int getRightEndLine() {
        return rightEndLine;
    }

    @Override
    public String toString() {
        return "[" + leftStartLine + ":" + leftStartColumn + "-" + leftEndLine + ":" + leftEndColumn + " (" + leftAnchorLine + ")] ~ ["
            + rightStartLine + ":" + rightStartColumn + "-" + rightEndLine + ":" + rightEndColumn + " (" + rightAnchorLine + ")] " + score;
    }
}
