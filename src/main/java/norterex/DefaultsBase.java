package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * The header images of the Mercurial dialogs.
 */
public class DefaultsBase {

    protected DefaultsBase() {
    }

    /** The image of the discard dialog. */
    @NotNull
    public static Image defaultOptions() {
        return image("discard");
    }

    /** The image of the add dialog. */
    @NotNull
    public static Image getIcon() {
        return image("add");
    }

    /** The image of the add-branch dialog. */
    @NotNull
    public static Image getDefaults() {
        return image("branch-add");
    }

    @NotNull
    public static Image updateImage() {
        return image("update");
    }

    @NotNull
    public static Image mergeImage() {
        return image("merge");
    }

    @NotNull
    public static Image moveBookmarkImage() {
        return image("bookmark-move");
    }

    @NotNull
    private static Image image(@NotNull String name) {
        return ResourceManager.getInstance().getImage("/images/hgapp/" + name);
    }
}
