package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the syntax language choice.
 */
public final class SyntaxRegistry {

    private SyntaxRegistry() {
    }

    @NotNull
    public static String getDialogTitle() {
        return "Syntax Language";
    }
}
