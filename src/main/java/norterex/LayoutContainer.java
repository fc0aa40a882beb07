package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A group of a window layout: named panes and nested groups, split side by side. Nested groups
 * split the other way; a LayoutGroup shows its panes as tabs.
 */
public class LayoutContainer {

    /** A named pane with its weights in a horizontal and in a vertical split. */
    public static final class Entry implements LayoutSettings {
        @NotNull
        private final String name;
        private final int horizontalWeight;
        private final int verticalWeight;
        private boolean expanded;

        Entry(@NotNull String name, int horizontalWeight, int verticalWeight, boolean expanded) {
            this.name = name;
            this.horizontalWeight = horizontalWeight;
            this.verticalWeight = verticalWeight;
            this.expanded = expanded;
        }

        @NotNull
        public String getName() {
            return name;
        }

        public int getWeight(boolean horizontal) {
            return horizontal ? horizontalWeight : verticalWeight;
        }

        @Override
        public boolean isExpanded() {
            return expanded;
        }

        @Override
        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }

    private final List<Object> children = new ArrayList<>();

    /** Adds a pane; expanded panes take the space freed by collapsed ones. */
    public void add(@NotNull String name, int horizontalWeight, int verticalWeight, boolean expanded) {
        children.add(new Entry(name, horizontalWeight, verticalWeight, expanded));
    }

    public void addGroup(@NotNull LayoutContainer group) {
        children.add(group);
    }

    public void addLayoutGroup(@NotNull LayoutGroup group) {
        children.add(group);
    }

    /** The entries and nested groups in order. */
    @NotNull
    public List<Object> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /** The pane of the name in this group or a nested one, null when there is none. */
    @Nullable
    public Entry find(@NotNull String name) {
        for (Object child : children) {
            if (child instanceof Entry && ((Entry) child).getName().equals(name)) {
                return (Entry) child;
            }
            if (child instanceof LayoutContainer) {
                final Entry found = ((LayoutContainer) child).find(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The sum of the children's weights in a split of the orientation. The tabs of a LayoutGroup
     * share one place in the split around the group, so there the largest tab weight counts.
     */
    public int getWeight(boolean horizontal) {
        int weight = 0;
        for (Object child : children) {
            if (this instanceof LayoutGroup) {
                weight = Math.max(weight, ((Entry) child).getWeight(!horizontal));
            } else {
                weight += child instanceof Entry ? ((Entry) child).getWeight(horizontal) : ((LayoutContainer) child).getWeight(!horizontal);
            }
        }
        return Math.max(1, weight);
    }
}
