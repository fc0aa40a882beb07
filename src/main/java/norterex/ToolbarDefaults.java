package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The default commands of the Changes view's tool bar: the compare modes.
 */
public final class ToolbarDefaults {

    private ToolbarDefaults() {
    }

    public static void apply(@NotNull Toolbar toolbar) {
        toolbar.addCommand(CommandIds.previewCompareHeadVsIndex);
        toolbar.addCommand(CommandIds.previewCompareIndexVsWT);
        toolbar.addCommand(CommandIds.previewCompareAutomatic);
    }
}
