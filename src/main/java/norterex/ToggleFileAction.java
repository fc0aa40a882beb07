/*
 * Acts on the selected rows in one of two fixed variants, chosen through the two factory methods.
 * It is enabled only when the row selection is non-empty, and it passes the selection, the flag
 * and the owner's display to ClipboardHelper.copySelection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * File action for the selected files, in an enabling and a disabling variant.
 *
 */
public final class ToggleFileAction extends BaseFileAction<ActionContext> {
    private final boolean enable;

    public static ActionBase enabling(@NotNull ActionContext owner, @NotNull ActionSettings settings) {
        return new ToggleFileAction(owner, true, settings);
    }

    public static ActionBase disabling(@NotNull ActionContext owner, @NotNull ActionSettings settings) {
        return new ToggleFileAction(owner, false, settings);
    }

    private ToggleFileAction(@NotNull ActionContext owner, boolean enable, @NotNull ActionSettings settings) {
        super(owner, settings);
        this.enable = enable;

        // The flag is assigned before initialize runs, so anything that call triggers sees the
        // final variant.
        initialize();
    }

    @Override
    protected boolean canPerform(@NotNull ActionContext context) {
        return ClipboardHelper.isNotEmpty(context.getRowSelection());
    }

    @Override
    protected void dispatch(@NotNull ActionContext context) {
        ClipboardHelper.copySelection(context.getRowSelection(), enable, owner.getDisplay());
    }
}
