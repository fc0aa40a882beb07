package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The actions of a toolbar or menu section in their order, with separators between groups; a
 * separator is a null entry.
 */
public final class ActionGroup implements ProjectHost {
    private final List<Action> entries = new ArrayList<>();
    private final List<Boolean> visibleSeparators = new ArrayList<>();
    /** The stored tool bar the group shows and keeps its changes in, if any. */
    @Nullable
    private final ToolBarConfig config;

    public ActionGroup() {
        this(null);
    }

    /**
     * A group that shows the stored tool bar and stores the changes made through
     * {@link #setToolbarItems}.
     */
    public ActionGroup(@Nullable ToolBarConfig config) {
        this.config = config;
        if (config != null) {
            load(config.getToolbar().getItems());
        }
    }

    public void add(@NotNull Action action) {
        entries.add(action);
    }

    /**
     * A visible separator is drawn as a line, an invisible one only leaves a gap.
     */
    public void addSeparator(boolean visible) {
        entries.add(null);
        visibleSeparators.add(visible);
    }

    /**
     * The actions and separators (null) in order.
     */
    @NotNull
    public List<Action> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    /**
     * Whether the separator with the given number (counted from 0) is drawn as a line.
     */
    public boolean isSeparatorVisible(int separatorIndex) {
        return visibleSeparators.get(separatorIndex);
    }

    /**
     * The actions and separators; a visible separator as {@link Toolbar#GROUP_SEPARATOR}, an
     * invisible one as {@link Toolbar#SEPARATOR}.
     */
    @NotNull
    @Override
    public List<Object> getToolbarItems() {
        final List<Object> items = new ArrayList<>();
        int separator = 0;
        for (Action entry : entries) {
            if (entry != null) {
                items.add(entry);
            } else {
                items.add(isSeparatorVisible(separator++) ? Toolbar.GROUP_SEPARATOR : Toolbar.SEPARATOR);
            }
        }
        return items;
    }

    @Override
    public void setToolbarItems(@NotNull List<Object> items) {
        load(items);
        if (config != null) {
            config.setItems(items);
        }
    }

    private void load(@NotNull List<Object> items) {
        entries.clear();
        visibleSeparators.clear();
        for (Object item : items) {
            if (item instanceof Action) {
                add((Action) item);
            } else {
                addSeparator(item == Toolbar.GROUP_SEPARATOR);
            }
        }
    }

    public boolean contains(@Nullable Action action) {
        return action != null && entries.contains(action);
    }

    /**
     * Shows the group's actions, looked up in the map, in the tool bar.
     */
    public void apply(@NotNull ControlWrapper toolbar, @NotNull ActionMap actions) {
        toolbar.fill(this, actions);
    }
}
