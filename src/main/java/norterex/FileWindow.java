package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A window that shows the history of a file or folder.
 */
public interface FileWindow {
    @Nullable
    DataSourceImpl getDataSource();

    void setMinimized(boolean minimized);

    void activate();
}
