package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry of a tree that a {@link Visitor} renders: it knows its owner and its children, and
 * tells the owners when it has changed.
 */
public abstract class VisitTarget {
    @Nullable
    private VisitTarget owner;
    @NotNull
    private final List<VisitTarget> children = new ArrayList<>();
    private int modificationCount;

    @Nullable
    public final VisitTarget getOwner() {
        return owner;
    }

    /** The children, as a snapshot. */
    @NotNull
    public final List<VisitTarget> getChildren() {
        return Collections.unmodifiableList(new ArrayList<>(children));
    }

    public final int size() {
        return children.size();
    }

    @NotNull
    public final VisitTarget get(int index) {
        return children.get(index);
    }

    public final void add(@NotNull VisitTarget child) {
        if (child.owner == this) {
            remove(child);
        }
        insert(children.size(), child);
    }

    public final void insert(int index, @NotNull VisitTarget child) {
        if (child.owner != null) {
            child.owner.remove(child);
        }
        children.add(index, child);
        child.owner = this;
        refresh();
    }

    public final void remove(int index) {
        final VisitTarget child = children.remove(index);
        child.owner = null;
        refresh();
    }

    public final void remove(@NotNull VisitTarget child) {
        final int index = children.indexOf(child);
        if (index >= 0) {
            remove(index);
        }
    }

    /**
     * Marks this entry and its owners as changed, so a view showing them draws them again.
     */
    public void refresh() {
        for (VisitTarget target = this; target != null; target = target.owner) {
            target.modificationCount++;
        }
    }

    /** Grows each time this entry or one below it changes. */
    public final int getModificationCount() {
        return modificationCount;
    }
}
