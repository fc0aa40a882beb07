/*
 * Static holder for the "safe" image, which initialize loads from /images/vcs/ through
 * ResourceManager after asserting that none is loaded yet. getSafeImage returns null before
 * initialize runs.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

public final class VcsImages {

    private static Image safeImage;

    public static void initialize() {
        Assertions.assertTrue(safeImage == null);
        safeImage = loadImage("safe");
    }

    public static Image getSafeImage() {
        return safeImage;
    }

    private static Image loadImage(String key) {
        return ResourceManager.getInstance().getImage("/images/vcs/" + key);
    }
}
