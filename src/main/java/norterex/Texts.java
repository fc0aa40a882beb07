package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the revert dialog.
 */
public final class Texts {
    private Texts() {
    }

    @NotNull
    public static String getTitle() {
        return "Revert Commit";
    }

    @NotNull
    public static String getPanelTitle() {
        return "Revert the changes of the selected commit";
    }

    @NotNull
    public static String getCaption() {
        return "Revert";
    }

    @NotNull
    public static String getHelpLabel() {
        return "Only change the working tree";
    }

    @NotNull
    public static String getCommitLabel() {
        return "Commit the reverted changes";
    }
}
