/*
 * Static cache of the compare preview's icons, loaded by loadImages through the shared image
 * loader. Every getter returns null until loadImages has run, and calling it again replaces all
 * five images.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

public class PreviewImages {

    private static Image                       failureImage;
    private static Image                       nextDiffImage;
    private static Image                       previousDiffImage;
    private static Image                       refreshImage;
    private static Image                       undoImage;

    public static void loadImages() {
        failureImage = loadImage("failure");
        nextDiffImage = loadImage("small-diff-next");
        previousDiffImage = loadImage("small-diff-previous");
        refreshImage = loadImage("small-refresh");
        undoImage = loadImage("small-undo");
    }

    public static Image getFailureImage() {
        return failureImage;
    }

    public static Image getRefreshImage() {
        return refreshImage;
    }

    public static Image getPreviousDiffImage() {
        return previousDiffImage;
    }

    public static Image getNextDiffImage() {
        return nextDiffImage;
    }

    public static Image getUndoImage() {
        return undoImage;
    }

    private static Image loadImage(String name) {
        // The name is appended to the fixed folder path without adding any extension.
        return ResourceManager.getImageLoader().load("/images/comparepreview/" + name);
    }

}
