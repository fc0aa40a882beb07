package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens a Git config file for editing once the operation has run.
 */
final class ConfigEditor {
    @NotNull
    private final Path configFile;
    @NotNull
    private final EditConfigSource source;
    @NotNull
    private final Runnable onSaved;

    ConfigEditor(@NotNull Path configFile, @NotNull EditConfigSource source, @NotNull Runnable onSaved) {
        this.configFile = configFile;
        this.source = source;
        this.onSaved = onSaved;
    }

    @Nullable
    public Result execute(@NotNull ClientEnvironmentFactory environmentFactory, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor, @NotNull DialogParent parent) {
        return dialogParent -> source.openEditor(configFile, onSaved, dialogParent);
    }
}
