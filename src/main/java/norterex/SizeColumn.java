package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Column of the files table that shows a file's size; rows sort by the size in bytes.
 */
final class SizeColumn extends TableColumn<FileEntry> {
    SizeColumn() {
        super("Size");
    }

    @Override
    protected void fillCell(@NotNull FileEntry entry, @NotNull Renderer renderer) {
        final long size = entry.getSize();
        if (size >= 0) {
            renderer.append(format(size));
        }
    }

    @Override
    public int compare(@NotNull FileEntry entry1, @NotNull FileEntry entry2, boolean ascending) {
        return Comparators.applyOrder(Long.compare(entry1.getSize(), entry2.getSize()), ascending);
    }

    /** The size in bytes, KB or MB, e.g. "512 B", "2 KB" or "1.5 MB". */
    @NotNull
    static String format(long size) {
        if (size < 1024) {
            return size + " B";
        }
        if (size < 1024 * 1024) {
            return (size + 512) / 1024 + " KB";
        }
        return String.format("%.1f MB", size / (1024.0 * 1024.0));
    }
}
