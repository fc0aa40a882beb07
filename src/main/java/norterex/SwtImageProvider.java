package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the images of a display from the application's resources. An image that is missing
 * from the resources becomes a blank, transparent 16x16 placeholder.
 */
public final class SwtImageProvider {

    private final Display display;

    private SwtImageProvider(@NotNull Display display) {
        this.display = display;
    }

    @NotNull
    public static SwtImageProvider create(@NotNull Display display) {
        return new SwtImageProvider(display);
    }

    @NotNull
    public Image load(@NotNull String resourcePath) {
        return new Image(display, loadData(resourcePath, 16, 16));
    }

    /**
     * The image data of the resource, or a blank transparent image of the given size.
     */
    @NotNull
    public static ImageData loadData(@NotNull String resourcePath, int blankWidth, int blankHeight) {
        try (InputStream in = SwtImageProvider.class.getResourceAsStream(resourcePath)) {
            if (in != null) {
                return new ImageData(in);
            }
        } catch (IOException | SWTException e) {
            LogFactory.get("norterex.images").warn("could not load image " + resourcePath, e);
        }
        ImageData blank = new ImageData(blankWidth, blankHeight, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        blank.alphaData = new byte[blankWidth * blankHeight];
        blank.alpha = SWT.DEFAULT;
        return blank;
    }
}
