package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The parts of a panel from top to bottom: each with a name, the number of rows it spans, its
 * share of the height and whether it is shown.
 */
public final class LayoutSpec {

    /**
     * One part.
     */
    public static final class Entry {
        private final String name;
        private final int span;
        private final int weight;
        private final boolean visible;
        private boolean fill;

        Entry(@NotNull String name, int span, int weight, boolean visible) {
            this.name = name;
            this.span = span;
            this.weight = weight;
            this.visible = visible;
        }

        @NotNull
        public String getName() {
            return name;
        }

        public int getSpan() {
            return span;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isVisible() {
            return visible;
        }

        public boolean isFill() {
            return fill;
        }

        /**
         * Whether the part takes the height left over by the others.
         */
        public void setFill(boolean fill) {
            this.fill = fill;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    public void add(@NotNull String name, int span, int weight, boolean visible) {
        entries.add(new Entry(name, span, weight, visible));
    }

    @Nullable
    public Entry find(@NotNull String name) {
        for (Entry entry : entries) {
            if (entry.name.equals(name)) {
                return entry;
            }
        }
        return null;
    }

    @NotNull
    public List<Entry> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
