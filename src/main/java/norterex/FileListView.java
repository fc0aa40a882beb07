/*
 * Gives a view's listed file entries and its selected entry, which may be null.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view that lists files.
 */
public interface FileListView {

    @NotNull
    List<FileEntry> getEntries();

    @Nullable
    FileEntry getSelectedEntry();
}
