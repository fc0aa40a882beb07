package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the commit dialogs.
 */
public final class DialogTexts {
    private DialogTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Commit";
    }
}
