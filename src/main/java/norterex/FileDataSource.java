package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Data source of a file row, with the Git context of its repository.
 */
public interface FileDataSource extends DataSource {
    @NotNull
    GitContext getGitContext();
}
