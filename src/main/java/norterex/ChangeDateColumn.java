package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Column of the files table that shows when a file was last modified, in the user's date format.
 */
final class ChangeDateColumn extends TableColumn<FileEntry> {
    private final DateFormatProvider dateFormats;

    ChangeDateColumn(@NotNull DateFormatProvider dateFormats) {
        super("Modified");
        this.dateFormats = dateFormats;
    }

    @Override
    protected void fillCell(@NotNull FileEntry entry, @NotNull Renderer renderer) {
        final long modified = entry.getLastModified();
        if (modified > 0) {
            renderer.append(dateFormats.getDateFormat().format(new Date(modified)));
        }
    }

    @Override
    public int compare(@NotNull FileEntry entry1, @NotNull FileEntry entry2, boolean ascending) {
        return Comparators.applyOrder(Long.compare(entry1.getLastModified(), entry2.getLastModified()), ascending);
    }
}
