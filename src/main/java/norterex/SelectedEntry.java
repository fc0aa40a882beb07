package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the tree table entry that matches the previously selected path, so that the view can
 * select it again after a reload.
 */
final class SelectedEntry {
    @Nullable
    private TreeTableEntry entry;

    void add(@Nullable TreeTableEntry entry) {
        this.entry = entry;
    }

    @Nullable
    TreeTableEntry get() {
        return entry;
    }
}
