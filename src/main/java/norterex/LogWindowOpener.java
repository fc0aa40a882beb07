package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the log window for a file, directory or repository.
 */
public interface LogWindowOpener {

    void open(@NotNull DataSource source, @NotNull SelectionContext context, @NotNull FileTree fileTree, @NotNull MainWindow window);
}
