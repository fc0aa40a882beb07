package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the application menu on the UI thread and gives the application's windows its image.
 */
public final class AppMenuFactory {

    private AppMenuFactory() {
    }

    @NotNull
    public static AppMenu create(@NotNull Dispatcher dispatcher, @NotNull ImageData appImage, @Nullable Runnable preferencesAction, @NotNull SwtImageProvider iconProvider) {
        Display display = Display.getDefault();
        Image image = new Image(display, appImage);
        display.disposeExec(image::dispose);
        Window.setDefaultImage(image);
        return new AppMenu(display, dispatcher, preferencesAction);
    }

    /**
     * The image new shells get; SWT has no global default, so new shells take it when shown.
     */
    private static final class Window {
        static void setDefaultImage(@NotNull Image image) {
            Display display = image.getDevice() instanceof Display ? (Display) image.getDevice() : Display.getDefault();
            display.addFilter(org.eclipse.swt.SWT.Show, e -> {
                if (e.widget instanceof org.eclipse.swt.widgets.Shell) {
                    org.eclipse.swt.widgets.Shell shell = (org.eclipse.swt.widgets.Shell) e.widget;
                    if (shell.getImage() == null && !image.isDisposed()) {
                        shell.setImage(image);
                    }
                }
            });
        }
    }
}
