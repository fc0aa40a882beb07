/*
 * A static-only holder for a fixed title and a message built from the product name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the registration command and prompt.
 */
public final class RegistrationTexts {
    private RegistrationTexts() {
    }

    @NotNull
    public static String getRegisterTitle() {
        return "Register";
    }

    @NotNull
    public static String getMessage() {
        // The product name is read again on every call.
        return "Using " + ProductInfo.getName() + " for commercial purposes requires a license. Please register to keep using it.";
    }
}
