/*
 * Returns the fixed English texts of the dialog that asks whether an existing local branch should
 * be overwritten.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the check-out dialogs.
 */
public final class CheckoutMessages {

    private CheckoutMessages() {
    }

    @NotNull
    public static String getBranchExistsMessage(@NotNull String branchName) {
        // The name is inserted as given, between single quotes, with no escaping.
        return "The local branch '" + branchName + "' already exists. Do you want to overwrite it?";
    }

    @NotNull
    public static String getOverwriteButton() {
        return "Overwrite";
    }

    @NotNull
    public static String getCancelButton() {
        return "Cancel";
    }
}
