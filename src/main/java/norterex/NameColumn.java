/*
 * Defines a table column that shows each file entry's name, sorts rows by that name and picks a
 * status icon from the entry's file state. The Object-typed overrides the table calls convert each
 * row with HgFileChange.toFileEntry and pass it to the FileEntry-typed methods, so the text, the
 * icon and the sort all read the same FileEntry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NameColumn extends TableColumn {
    public NameColumn() {
        super("Name");
        this.setTruncator(TextTruncator.END);
    }

    public int compare(@NotNull FileEntry entry, @NotNull FileEntry other, boolean ascending) {
        // Sorts by the same text writeText shows, so the row order matches what the user reads;
        // the ascending flag is applied to the result of the name comparison.
        return Comparators.applyOrder(Comparators.compare(this.getNameText(entry), this.getNameText(other)), ascending);
    }

    protected void writeText(@NotNull FileEntry entry, @NotNull Renderer renderer) {
        renderer.text(this.getNameText(entry));
    }

    @Nullable
    public EventHandler getStatusIcon(@NotNull FileEntry entry) {
        return this.toIconType(entry.getState()).getIcon();
    }

    private String getNameText(FileEntry entry) {
        return entry.getFile().getName();
    }

    // Maps a file state to the icon shown for it.
    private FileStateIcon toIconType(FileState state) {
        if (state == FileState.Clean) {
            return FileStateIcon.CLEAN;
        } else if (state == FileState.Modified) {
            return FileStateIcon.MODIFIED;
        } else if (state == FileState.Added) {
            return FileStateIcon.ADDED;
        } else if (state == FileState.Removed) {
            return FileStateIcon.REMOVED;
        } else if (state == FileState.Renamed) {
            return FileStateIcon.RENAMED;
        } else if (state == FileState.Copied) {
            return FileStateIcon.COPIED;
        } else {
            // Any other state, including null, ends here; String.valueOf turns null into "null",
            // and getStatusIcon and getImage throw rather than returning no icon.
            throw new WrappedException(String.valueOf(state));
        }
    }

    @Override
    @Nullable
    public EventHandler getImage(@NotNull Object entry) {
        return this.getStatusIcon(HgFileChange.toFileEntry(entry));
    }

    @Override
    protected void fillCell(@NotNull Object entry, @NotNull Renderer renderer) {
        this.writeText(HgFileChange.toFileEntry(entry), renderer);
    }

    @Override
    public int compare(@NotNull Object entry, @NotNull Object other, boolean ascending) {
        return this.compare(HgFileChange.toFileEntry(entry), HgFileChange.toFileEntry(other), ascending);
    }

}
