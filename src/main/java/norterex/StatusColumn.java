/*
 * A files-table column headed "Status"; each row's text is the string form of that file entry's
 * state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Column of the files table that shows a file's state.
 */
final class StatusColumn extends TextValueColumn<FileEntry> {
    private final ChangeVisibilityFilter visibilityFilter;

    StatusColumn(@NotNull ChangeVisibilityFilter visibilityFilter) {
        super("Status");
        this.visibilityFilter = visibilityFilter;
    }

    @Nullable
    @Override
    protected String getText(@NotNull FileEntry entry) {
        // String.valueOf shows a null state as the text "null" instead of throwing.
        return String.valueOf(entry.getState());
    }
}
