package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Titles of error and notice dialogs.
 */
public final class ErrorTexts {

    private ErrorTexts() {
    }

    @NotNull
    public static String getTitle() {
        return "Push";
    }
}
