package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fallbacks for values that may be missing, and the default texts of the pull request dialogs.
 */
public final class Defaults {

    private Defaults() {
    }

    @NotNull
    public static <T> T orElse(@Nullable T value, @NotNull T defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * The window title of the dialog that creates a review at the provider, e.g. "Create Pull
     * Request" or "Create Merge Request".
     */
    @NotNull
    public static String forProvider(@NotNull ProviderInfo provider) {
        return "Create " + provider.getRequestName();
    }

    /**
     * The label of the button that creates the review, the same for all providers.
     */
    @NotNull
    public static String general() {
        return "Create";
    }
}
