package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The preferences a clone runs with in a repository panel: its current view and its file table.
 */
public final class TableFilePreferences implements RepoPreferences {
    @Nullable
    private final Object currentView;
    @NotNull
    private final FileTable fileTable;

    public TableFilePreferences(@Nullable Object currentView, @NotNull FileTable fileTable) {
        this.currentView = currentView;
        this.fileTable = fileTable;
    }
}
