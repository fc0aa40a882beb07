package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands out icons: the icon of an item of a list, and the picture a label shows for a text (e.g.
 * the person a commit header names). A provider without pictures shows the blank default image.
 */
public interface IconProvider {

    /** The default picture size, in pixels. */
    int DEFAULT = 32;

    @NotNull
    EventHandler getItemIcon(@NotNull IconSource item);

    /** The picture shown before any text is bound; without an avatar the blank default image. */
    @Nullable
    default Image getImage(int size) {
        return ImageHolder.getDefaultIcon();
    }

    /**
     * Binds a label: each text given to the returned updater makes the provider hand its picture
     * (and link) for that text to the callback.
     */
    @NotNull
    default IconUpdater bind(@NotNull Label label, int size, @NotNull Consumer<IconState> callback) {
        return text -> callback.accept(new IconState(getImage(size), null));
    }
}
