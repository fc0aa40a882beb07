package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of a panel layout: either a view, named by its id, or a group of nodes. A group that
 * holds other groups lays its children out side by side, a group of views only stacks them.
 */
public final class LayoutNode {
    @Nullable
    private final String id;
    private final int weight;
    private final int minimumSize;
    private boolean visible;
    private final List<LayoutNode> children = new ArrayList<>();

    public LayoutNode() {
        this(null, 1, 0, true);
    }

    private LayoutNode(@Nullable String id, int weight, int minimumSize, boolean visible) {
        this.id = id;
        this.weight = weight;
        this.minimumSize = minimumSize;
        this.visible = visible;
    }

    /**
     * Adds a view.
     *
     * @param weight      the share of the space the view gets among its siblings
     * @param minimumSize the smallest share the view keeps when space runs short
     * @param visible     whether the view is shown
     */
    public void add(@NotNull String id, int weight, int minimumSize, boolean visible) {
        children.add(new LayoutNode(id, weight, minimumSize, visible));
    }

    public void addGroup(@NotNull LayoutNode group) {
        children.add(group);
    }

    /** The view's id, null for a group. */
    @Nullable
    public String getId() {
        return id;
    }

    public boolean isGroup() {
        return id == null;
    }

    public int getWeight() {
        return weight;
    }

    public int getMinimumSize() {
        return minimumSize;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @NotNull
    public List<LayoutNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /** Whether the group lays out its children side by side. */
    public boolean isHorizontal() {
        for (LayoutNode child : children) {
            if (child.isGroup()) {
                return true;
            }
        }
        return false;
    }

    /** The view with the id in this node or below, null if there is none. */
    @Nullable
    public LayoutNode find(@NotNull String viewId) {
        if (viewId.equals(id)) {
            return this;
        }
        for (LayoutNode child : children) {
            LayoutNode found = child.find(viewId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether this view, or a view of this group, is shown. */
    public boolean hasVisibleView() {
        if (!isGroup()) {
            return visible;
        }
        for (LayoutNode child : children) {
            if (child.hasVisibleView()) {
                return true;
            }
        }
        return false;
    }
}
