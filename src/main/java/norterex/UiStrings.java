package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the user interface that depend on the product or the situation.
 */
public final class UiStrings {

    private UiStrings() {
    }

    @NotNull
    public static String getProductName() {
        return RepositoryLabels.getLabelB();
    }

    /**
     * "Exit" when closing ends the application, otherwise "Close".
     */
    @NotNull
    public static String closeOrExitLabel(boolean exit) {
        return exit ? "Exit" : "Close";
    }
}
