package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Carries the choices of a push dialog over to the repository's push settings.
 */
public final class PushHelper {

    private PushHelper() {
    }

    /** Remembers the branch the user chose to push to. */
    public static void apply(@NotNull Object choice, @NotNull PushSettings settings) {
        if (choice instanceof BranchNameField) {
            settings.setBranchName(((BranchNameField) choice).getBranchName());
        }
    }
}
