package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * Status icons of the output view.
 */
public final class IconNames {

    private IconNames() {
    }

    /** A command that is still running. */
    @NotNull
    public static Image spinner() {
        return load("spinner");
    }

    /** A failed command or an error line. */
    @NotNull
    public static Image error() {
        return load("error");
    }

    /** A command that has finished. */
    @NotNull
    public static Image finished() {
        return load("finished");
    }

    @NotNull
    private static Image load(@NotNull String name) {
        return ResourceManager.getInstance().getImage("/images/gitapp/" + name);
    }
}
