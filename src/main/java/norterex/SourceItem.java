package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An item that stands for a file or directory of a repository.
 */
public interface SourceItem {

    @NotNull
    DataSource getDataSource();
}
