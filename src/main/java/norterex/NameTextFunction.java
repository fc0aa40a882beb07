/*
 * Supplies a list label for each entry: its file name passed through
 * FileNameStrings.toDisplayText.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NameTextFunction extends LabelProvider {
    final FileListView view;

    NameTextFunction(FileListView view, String name) {
        super(name);
        this.view = view;
    }

    @Nullable
    public String formatName(@NotNull FileEntry entry) {
        return FileNameStrings.toDisplayText(entry.getFile().getName());
    }

    @Override
    @Nullable
    public String getText(@NotNull Object entry) {
        // Direct cast: an object that is not a FileEntry throws ClassCastException instead of
        // being converted.
        return this.formatName((FileEntry)entry);
    }
}
