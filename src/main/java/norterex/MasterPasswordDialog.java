package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The text the master password dialog shows below its fields, telling where the password is
 * managed.
 */
public final class MasterPasswordDialog {

    @Nullable
    private static volatile String message;

    private MasterPasswordDialog() {
    }

    public static void showMessage(@NotNull String text) {
        message = text;
    }

    @Nullable
    public static String getMessage() {
        return message;
    }
}
