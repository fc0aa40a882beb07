package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Fills password fields from secrets.
 */
public final class PasswordMethods {
    private PasswordMethods() {
    }

    /**
     * A stored secret shows as placeholder, a secret only in memory with its value.
     */
    public static void fill(@NotNull PasswordField field, @NotNull SecretValue secret) {
        if (secret.isStored()) {
            field.showSavedPassword();
        } else {
            field.setText(secret.getValue());
        }
        field.initialize();
    }
}
