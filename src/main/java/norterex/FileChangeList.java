package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The changes selected in a view, in selection order.
 */
public final class FileChangeList implements PanelState {

    public static final FileChangeList EMPTY = new FileChangeList(Collections.emptyList());

    @NotNull
    private final List changes;

    public FileChangeList(@NotNull List changes) {
        this.changes = Collections.unmodifiableList(new ArrayList(changes));
    }

    @NotNull
    public Collection getSelectedChanges() {
        return changes;
    }

    @NotNull
    @Override
    public Collection getSelection() {
        return changes;
    }

    public int getCount() {
        return changes.size();
    }

    /**
     * The change when exactly one is selected, otherwise null.
     */
    @Nullable
    public Object getSelectedItem() {
        return changes.size() == 1 ? changes.get(0) : null;
    }
}
