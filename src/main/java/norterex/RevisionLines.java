package norterex;

import org.jetbrains.annotations.NotNull;

import norterex.BlameModel.BlameLine;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of the blamed file in one revision, in file order. The order is the revision's
 * position in the walk: 0 for the first (newest) revision.
 */
public final class RevisionLines {

    private final BlameRevision revision;
    private final int order;
    private final List<BlameLine> lines = new ArrayList<>();

    RevisionLines(@NotNull BlameRevision revision, int order) {
        this.revision = revision;
        this.order = order;
    }

    @NotNull
    public BlameRevision getRevision() {
        return revision;
    }

    public int getOrder() {
        return order;
    }

    public void addLine(@NotNull BlameLine line) {
        lines.add(line);
    }

    public int getLineCount() {
        return lines.size();
    }

    @NotNull
    public BlameLine getLine(int index) {
        return lines.get(index);
    }

    /**
     * The place of the line in this revision, -1 if the revision does not hold it.
     */
    public int indexOf(@NotNull BlameLine line) {
        return lines.indexOf(line);
    }
}
