package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Commands and menu items shared by the windows.
 */
public final class WindowCommands {

    public static final Action closeWindow = AppWindow.closeCommand;

    private WindowCommands() {
    }

    /**
     * The window size commands, set off by separators.
     */
    public static void addWindowItems(@NotNull Menu menu, @NotNull ActionRegistry actions) {
        menu.addSeparator();
        menu.addItem(AppWindow.maximizeCommand, AppWindow.maximizeLabel, actions);
        menu.addItem(AppWindow.minimizeCommand, "Minimize", actions);
        if (!UiPlatform.isMacOS() && AppWindow.fullScreenSupported) {
            menu.addItem(AppWindow.fullScreenCommand, "Full Screen", actions);
        }
        menu.addSeparator();
    }

    /**
     * The view settings of the log graph.
     */
    public static void addViewItems(@NotNull Menu menu, @NotNull ActionRegistry actions) {
        menu.addSeparator();
        menu.addItem(CommandIds.viewSetAnchorCommit, "Set Anchor Commit", actions);
        menu.addItem(CommandIds.configureTagGrouping, TagGroupingTexts.getConfigure(), actions);
    }
}
