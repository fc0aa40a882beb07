package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * State of one merge view: its layout mode and its merge items. Registered actions are refreshed
 * whenever either changes.
 */
public final class MergeSession {
    private final List<MergeSessionListener> actions = new ArrayList<>();
    private List<MergeItem> items = Collections.emptyList();
    @NotNull
    private MergeLayout mode;

    public MergeSession(@NotNull MergeLayout mode) {
        this.mode = mode;
    }

    public void register(@NotNull MergeSessionListener action) {
        actions.add(action);
    }

    @NotNull
    public MergeLayout currentMode() {
        return mode;
    }

    public void setMode(@NotNull MergeLayout mode) {
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        refresh();
    }

    @NotNull
    public List<MergeItem> getItems() {
        return items;
    }

    public void setItems(@NotNull List<MergeItem> items) {
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
        refresh();
    }

    /**
     * Lets every registered action update its state.
     */
    public void refresh() {
        for (MergeSessionListener action : new ArrayList<>(actions)) {
            action.refresh();
        }
    }
}
