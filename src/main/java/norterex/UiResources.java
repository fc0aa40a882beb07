package norterex;

import org.eclipse.swt.widgets.Display;

/**
 * Ties the shared UI resources to the display, so they are released when it goes away.
 */
public final class UiResources {

    private UiResources() {
    }

    public static void init() {
        DisplayUtils.syncExec(() -> Display.getDefault().disposeExec(ImageCache::disposeAll));
    }
}
