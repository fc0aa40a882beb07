package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Checks files before they are shown in text windows.
 */
public interface FileAccess {

    /**
     * Fails with the reason when the file cannot be shown as text, e.g. because it is binary or
     * too large.
     */
    void checkTextFile(@NotNull Path file, @NotNull LocalContent content) throws FileOpenException;
}
