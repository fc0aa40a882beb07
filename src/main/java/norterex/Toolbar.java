package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The commands of a tool bar in order, with separators between groups.
 */
public final class Toolbar implements ProjectHost {

    /**
     * The separator between two groups of related commands.
     */
    public static final Object GROUP_SEPARATOR = new Object();

    /**
     * The separator within a group.
     */
    public static final Object SEPARATOR = new Object();

    private final List<Object> items = new ArrayList<>();

    public void clear() {
        items.clear();
    }

    public void addCommand(@NotNull Action action) {
        items.add(action);
    }

    /**
     * Replaces the commands and separators, given as {@link #getItems()} gives them.
     */
    public void setItems(@NotNull List<Object> newItems) {
        items.clear();
        items.addAll(newItems);
    }

    /**
     * @param group whether the separator ends a group of commands rather than dividing one
     */
    public void addSeparator(boolean group) {
        items.add(group ? GROUP_SEPARATOR : SEPARATOR);
    }

    /**
     * The commands (Action) and separators in order.
     */
    @NotNull
    public List<Object> getItems() {
        return Collections.unmodifiableList(items);
    }

    @NotNull
    @Override
    public List<Object> getToolbarItems() {
        return new ArrayList<>(items);
    }

    @Override
    public void setToolbarItems(@NotNull List<Object> newItems) {
        setItems(newItems);
    }

    /**
     * Adds the tool bar's commands that the context offers to the acceptor; a separator between
     * groups is drawn, one within a group only leaves a gap.
     */
    public void addItems(@NotNull TargetAcceptor acceptor, @NotNull ActionMap context) {
        for (Object item : items) {
            if (item instanceof Action) {
                acceptor.addItem(context.getAction((Action)item));
            } else {
                acceptor.addItem(item == GROUP_SEPARATOR);
            }
        }
    }
}
