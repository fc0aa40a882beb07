/*
 * Collects colored line ranges through chained add calls and hands them out as a read-only list
 * view, which OverviewRuler paints as filled bands over its height.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Colored line ranges to be marked in an {@link OverviewRuler}.
 */
public final class OverviewMarks {

    private final List<Mark> marks = new ArrayList<>();

    /**
     * Marks lines [firstLine, lastLine[ in the given color.
     */
    @NotNull
    public OverviewMarks add(int firstLine, int lastLine, @NotNull Color color) {
        marks.add(new Mark(firstLine, Math.max(firstLine + 1, lastLine), color));
        return this;
    }

    @NotNull
    public List<Mark> getMarks() {
        return Collections.unmodifiableList(marks);
    }

    public boolean isEmpty() {
        return marks.isEmpty();
    }

    public static final class Mark {
        public final int firstLine;
        public final int lastLine;
        @NotNull
        public final Color color;

        Mark(int firstLine, int lastLine, @NotNull Color color) {
            this.firstLine = firstLine;
            this.lastLine = lastLine;
            this.color = color;
        }
    }
}
