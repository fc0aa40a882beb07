package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An item that stands for a file of a repository.
 */
public interface Identifiable {

    @NotNull
    DataSource getDataSource();
}
