package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A bug id found in a text: the characters from start to end, both inclusive, link to the id.
 */
public final class BugIdSpan {
    private final int start;
    private final int end;
    @NotNull
    private final String bugId;

    public BugIdSpan(int start, int end, @NotNull String bugId) {
        this.start = start;
        this.end = end;
        this.bugId = bugId;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @NotNull
    public String getBugId() {
        return bugId;
    }

    @Override
    public String toString() {
        return bugId + "@" + start + ".." + end;
    }
}
