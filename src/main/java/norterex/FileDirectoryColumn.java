package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Column of the files table that shows the directory a file is in, relative to the repository root
 * ("." for files in the root).
 */
final class FileDirectoryColumn extends TextValueColumn<Object> {
    FileDirectoryColumn() {
        super("Relative Directory");
    }

    @Nullable
    @Override
    protected String getText(@NotNull Object row) {
        // The Mercurial window's rows are file changes.
        final FileEntry entry = HgFileChange.toFileEntry(row);
        final RepoPath parent = entry.getPath().getParent();
        return parent != null ? parent.getUnrootedPath() : null;
    }
}
