package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rows of a blame table that actions work on: the revision entries and the selected one.
 */
public abstract class FileActionBase {

    private final List<Object> entries = new ArrayList<>();
    private int selectedIndex = -1;
    @Nullable
    private BlameRevision selectedRevision;

    /**
     * Shows new entries; the selection is cleared.
     */
    public void setEntries(@NotNull List<?> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
        selectedIndex = -1;
        selectedRevision = null;
    }

    @NotNull
    public List<Object> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    /**
     * Selects the entry at the index (-1: none) and the file revision it shows.
     */
    public void setSelection(int index, @Nullable BlameRevision revision) {
        selectedIndex = index >= 0 && index < entries.size() ? index : -1;
        selectedRevision = selectedIndex >= 0 ? revision : null;
    }

    @Nullable
    public Object getSelectedEntry() {
        return selectedIndex >= 0 ? entries.get(selectedIndex) : null;
    }

    /**
     * The file revision of the selected entry.
     */
    @Nullable
    public BlameRevision getSelectedRevision() {
        return selectedRevision;
    }
}
