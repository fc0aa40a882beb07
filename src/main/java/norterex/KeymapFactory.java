package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The title of the menu that holds the navigation keys of a window.
 */
public final class KeymapFactory {

    private KeymapFactory() {
    }

    @NotNull
    public static String create() {
        return Messages.translate("Navigate");
    }
}
