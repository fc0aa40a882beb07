package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository tree selection that stands for a file or directory of the repository.
 */
public interface DataContext extends RepositoryContext3 {
    @NotNull
    DataSource getModel();
}
