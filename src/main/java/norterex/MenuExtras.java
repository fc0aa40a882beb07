package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Items the log window adds to its menus.
 */
public final class MenuExtras {

    private MenuExtras() {
    }

    /**
     * The compare commands of the selected commit.
     */
    public static void addLogExtras(@NotNull Menu menu, @NotNull ActionRegistry actions) {
        menu.addSeparator();
        menu.addItem(CommandIds.revealCommitExtend, "Compare with Selected Commit", actions);
        menu.addItem(CommandIds.revealCommitWithHead, "Compare with HEAD", actions);
    }
}
