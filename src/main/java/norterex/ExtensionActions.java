package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Commands that come with the configured external tools.
 */
public final class ExtensionActions {

    private ExtensionActions() {
    }

    /**
     * Registers the command that opens the tools menu, whose entries are the configured tools.
     */
    public static void registerActions(@NotNull ActionTable table) {
        table.add(ToolsMenuAction.ID, MenuNames.getToolsLabel());
    }
}
