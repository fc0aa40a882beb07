/*
 * Forwards a notification unchanged to Dialogs.showMessage with all its arguments; the class holds
 * no state and cannot be instantiated.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows a notification message.
 */
final class DialogsNotify {

    private DialogsNotify() {
    }

    static void showNotification(@Nullable String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                 boolean expandDetails, @Nullable DialogParent parent) {
        Dialogs.showMessage(key, title, message, details, expandDetails, parent);
    }
}
