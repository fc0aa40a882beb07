package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the setup wizard's privacy page.
 */
public final class Resources {
    private Resources() {
    }

    @NotNull
    public static String getTitle() {
        return Messages.translate("Privacy");
    }
}
