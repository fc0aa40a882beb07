package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.Nullable;

/**
 * What an icon label shows: an image and the link a click on it opens.
 */
public final class IconState {

    @Nullable
    public final Image image;
    @Nullable
    public final String link;

    public IconState(@Nullable Image image, @Nullable String link) {
        this.image = image;
        this.link = link;
    }
}
