package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository tree selection that stands for a file or directory of the repository.
 */
public interface DataContext extends RepositoryTreeTarget {
    @NotNull
    DataSource getModel();
}
