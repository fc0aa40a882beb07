/*
 * Loads the application icon once for each size in SIZES and returns them in that order, so each
 * window can pick the best-fitting size.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * The application icon in the sizes window managers pick from.
 */
public final class AppIcons {
    private static final int[] SIZES = {16, 32, 48, 64, 128, 256};

    private AppIcons() {
    }

    @NotNull
    public static Image[] getWindowIcons() {
        final Image[] icons = new Image[SIZES.length];
        for (int i = 0; i < SIZES.length; i++) {
            // With SIZES[i] of 48 this reads /images/app/norterex-48.png.
            icons[i] = ResourceManager.getInstance().getImage("/images/app/norterex-" + SIZES[i] + ".png");
        }
        return icons;
    }
}
