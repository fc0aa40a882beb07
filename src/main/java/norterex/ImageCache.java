package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * The application's images by resource path, each created once on first use. Only the UI thread
 * uses it.
 */
public final class ImageCache {

    private static SwtImageProvider provider;
    private static final Map<String, Image> images = new HashMap<>();

    private ImageCache() {
    }

    public static void setProvider(@NotNull SwtImageProvider imageProvider) {
        provider = imageProvider;
    }

    /**
     * The provider the images are loaded with; set at startup.
     */
    @NotNull
    public static SwtImageProvider getProvider() {
        return provider;
    }

    @NotNull
    public static Image get(@NotNull String resourcePath) {
        Image image = images.get(resourcePath);
        if (image == null || image.isDisposed()) {
            image = provider.load(resourcePath);
            images.put(resourcePath, image);
        }
        return image;
    }

    public static void disposeAll() {
        for (Image image : images.values()) {
            if (!image.isDisposed()) {
                image.dispose();
            }
        }
        images.clear();
    }
}
