package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The message dialogs of {@link Dialogs} under the name some callers use.
 */
public final class MessageDialogs {

    private MessageDialogs() {
    }

    @NotNull
    public static Dialogs showError(@Nullable String key, @NotNull String title, @NotNull String message, @Nullable String details,
                                    boolean expandDetails, @Nullable DialogParent parent) {
        return Dialogs.showError(key, title, message, details, expandDetails, parent);
    }
}
