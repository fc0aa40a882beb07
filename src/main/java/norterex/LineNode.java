package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A line of a file's history: the same object stands for the line in every revision that holds
 * it unchanged. It knows the revision that introduced it and, for moved lines, where it came
 * from and where it went.
 */
public final class LineNode {

    private final int index;
    private final String label;
    private final String content;
    @Nullable
    private RevisionInfo revision;
    private int rangeStart;
    private int rangeEnd;
    @Nullable
    private LineNode sourceLine;
    @Nullable
    private LineGraph.RevisionNode sourceNode;
    @Nullable
    private LineNode targetLine;

    public LineNode(int index, @NotNull String label, @NotNull String content) {
        this.index = index;
        this.label = label;
        this.content = content;
    }

    public int getIndex() {
        return index;
    }

    @NotNull
    public String getLabel() {
        return label;
    }

    @NotNull
    public String getContent() {
        return content;
    }

    /**
     * The revision that introduced the line, null while it is not known.
     */
    @Nullable
    public RevisionInfo getRevision() {
        return revision;
    }

    void setRevision(@Nullable RevisionInfo revision) {
        this.revision = revision;
    }

    /**
     * The lines (first inclusive, last exclusive, zero based) the line had in the revision that
     * introduced it.
     */
    @NotNull
    public int[] getRange() {
        return new int[]{rangeStart, rangeEnd};
    }

    void setRange(int start, int end) {
        this.rangeStart = start;
        this.rangeEnd = end;
    }

    /**
     * The line this one was moved or copied from, null for a line written in place.
     */
    @Nullable
    public LineNode getSourceLine() {
        return sourceLine;
    }

    @Nullable
    public LineGraph.RevisionNode getSourceNode() {
        return sourceNode;
    }

    void setSource(@Nullable LineNode line, @Nullable LineGraph.RevisionNode node) {
        this.sourceLine = line;
        this.sourceNode = node;
    }

    /**
     * The line this one was moved to, null when it stayed.
     */
    @Nullable
    public LineNode getTargetLine() {
        return targetLine;
    }

    void setTargetLine(@Nullable LineNode targetLine) {
        this.targetLine = targetLine;
    }

    @Override
    public String toString() {
        return label + "[" + index + "]";
    }
}
