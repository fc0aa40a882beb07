package com.miratra.sc.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

import norterex.SplashProgress;

/**
 * The window shown while the application starts: the splash image with a strip at its bottom
 * for the progress text and bar.
 */
public final class SplashScreen {

    private SplashScreen() {
    }

    /**
     * Opens the splash centered on the primary monitor. The strip at the bottom is
     * progressHeight pixels high; the returned progress closes the splash once it is complete.
     */
    @NotNull
    public static SplashProgress show(@NotNull ImageData imageData, @NotNull Display display, int progressHeight) {
        Image image = new Image(display, imageData);
        Shell shell = new Shell(display, SWT.NO_TRIM | SWT.ON_TOP);
        shell.setBackgroundImage(image);
        shell.setSize(imageData.width, imageData.height);

        Monitor monitor = display.getPrimaryMonitor();
        Rectangle area = monitor.getClientArea();
        shell.setLocation(area.x + (area.width - imageData.width) / 2, area.y + (area.height - imageData.height) / 2);

        SplashProgress progress = new SplashProgress(shell, progressHeight);
        shell.addDisposeListener(e -> image.dispose());
        shell.open();
        display.update();
        return progress;
    }
}
