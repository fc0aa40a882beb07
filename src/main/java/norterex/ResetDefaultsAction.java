package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The button of the Git-Flow dialog that puts the default branch names and prefixes back into
 * both pages.
 */
public final class ResetDefaultsAction extends ActionBase {

    @NotNull
    private final GitFlowConfigDialog dialog;

    public ResetDefaultsAction(@NotNull GitFlowConfigDialog dialog, @NotNull String text) {
        super(text);
        this.dialog = dialog;
    }

    @Override
    protected void execute() {
        dialog.loadLightConfig(BranchState.LIGHT_DEFAULTS);
        dialog.loadFullConfig(BranchState.FULL_DEFAULTS);
    }
}
