package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a configuration file in an editor.
 */
public interface EditConfigSource {
    /**
     * Opens the editor for the file; onSaved runs each time the editor has saved it.
     */
    void openEditor(@NotNull Path file, @NotNull Runnable onSaved, @NotNull DialogParent parent);
}
