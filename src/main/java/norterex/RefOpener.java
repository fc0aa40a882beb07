package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a ref, e.g. in the Log of its repository.
 */
public interface RefOpener {
    void open(@NotNull DataSource repository, @NotNull CommitHolder ref, @NotNull FileTree fileTree, @NotNull ViewContext viewContext);
}
