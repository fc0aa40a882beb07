package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Column of the files table that shows a file's extension: the text after the last dot of its name,
 * nothing when the name has none or starts with its only dot.
 */
final class FileExtensionColumn extends TextValueColumn<Object> {
    FileExtensionColumn() {
        super("Ext.");
    }

    @Nullable
    @Override
    protected String getText(@NotNull Object row) {
        // The Mercurial window's rows are file changes.
        final FileEntry entry = HgFileChange.toFileEntry(row);
        final String name = entry.getPath().getName();
        final int dotIndex = name.lastIndexOf('.');
        return dotIndex > 0 ? name.substring(dotIndex + 1) : null;
    }
}
