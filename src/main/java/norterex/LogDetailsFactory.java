/*
 * Creates the tool actions for the log window's tools menu; each action runs its tool against the
 * repository root with the window's view state, operation host and dialog parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LogDetailsFactory extends ToolMenuPopulator {
    final HistoryContext context;
    final HgLogView owner;

    LogDetailsFactory(final HgLogView owner, final ToolConfig toolConfig, final HistoryContext context) {
        super(toolConfig);
        this.owner = owner;
        this.context = context;
    }

    @Nullable
    @Override
    @SuppressWarnings("NullableProblems")
    protected ToolAction createAction(@NotNull final FileOpenSpec spec) {
        // Specs that have keys beyond the base ones get no action.
        if (!spec.hasOnlyBaseKeys()) {
            return null;
        }
        // owner.commandMenu is null until HgLogView.createControl has run.
        return new PathVerifier(spec, context.getToolRunner(), owner.getRepositoryRoot().getPath(), owner.commandMenu, owner.getOperationHost(), owner.getDialogParent());
    }
}
