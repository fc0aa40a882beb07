package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills the tools menu of a log window with the configured external tools.
 */
final class LogToolMenuPopulator extends ToolMenuPopulator {

    private final LogView3 owner;

    LogToolMenuPopulator(@NotNull LogView3 owner, @NotNull ToolConfig toolConfig) {
        super(toolConfig);
        this.owner = owner;
    }

    @Nullable
    @Override
    protected ToolAction createAction(@NotNull FileOpenSpec spec) {
        return owner.createAction(spec);
    }
}
