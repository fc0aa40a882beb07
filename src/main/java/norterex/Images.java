package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * Images of dialogs, banners and the status bar. Images from the class path are loaded once by
 * the resource manager; the standard icons are the system's.
 */
public final class Images {
    private Images() {
    }

    @NotNull
    public static Image questionIcon() {
        return systemImage(SWT.ICON_QUESTION);
    }

    @NotNull
    public static Image warningIcon() {
        return systemImage(SWT.ICON_WARNING);
    }

    @NotNull
    public static Image getInfo() {
        return ResourceManager.getInstance().getInfoIcon();
    }

    /** The application image, e.g. for windows and dialogs without an image of their own. */
    @NotNull
    public static Image getDefault() {
        return load("app-icon.png");
    }

    @NotNull
    public static Image getLogo() {
        return load("logo.png");
    }

    @NotNull
    public static Image getAboutImage() {
        return load("about.png");
    }

    /** Shown in the status bar while work is running; each call gives the next animation frame. */
    @NotNull
    public static Image getBusyImage() {
        final int frame = (int) ((System.currentTimeMillis() / 100) % BUSY_FRAMES);
        return load("busy-" + frame + ".png");
    }

    /** Shown in the status bar while no work is running. */
    @NotNull
    public static Image getIdleImage() {
        return load("idle.png");
    }

    @NotNull
    public static Image addTagImage() {
        return load("tag-add.png");
    }

    @NotNull
    public static Image getRebaseIcon() {
        return load("rebase.png");
    }

    private static final int BUSY_FRAMES = 8;

    @NotNull
    private static Image load(@NotNull String name) {
        return ResourceManager.getInstance().getImage("/images/" + name);
    }

    @NotNull
    private static Image systemImage(int id) {
        return ResourceManager.syncCall(() -> org.eclipse.swt.widgets.Display.getDefault().getSystemImage(id));
    }
}
