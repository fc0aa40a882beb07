package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Labels shared by many menus and buttons.
 */
public final class CommonLabels {
    private CommonLabels() {
    }

    @NotNull
    public static String getCloseLabel() {
        return UiStrings.closeOrExitLabel(false);
    }
}
