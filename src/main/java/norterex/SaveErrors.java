package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * The texts shown when a file could not be saved.
 */
final class SaveErrors {
    private SaveErrors() {
    }

    @NotNull
    static String title() {
        return "Save Failed";
    }

    @NotNull
    static String message(@NotNull IOException e) {
        final String reason = e.getMessage();
        return reason != null && !reason.isEmpty() ? "The file could not be saved: " + reason : "The file could not be saved.";
    }
}
