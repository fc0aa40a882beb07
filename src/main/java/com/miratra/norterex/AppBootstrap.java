package com.miratra.norterex;

import org.eclipse.swt.graphics.ImageData;
import org.jetbrains.annotations.NotNull;

import norterex.SwtImageProvider;

/**
 * The images the application needs before its main window exists: the splash and the
 * application image.
 */
final class AppBootstrap {

    private static final String SPLASH_IMAGE = "/norterex/splash.png";
    private static final String APP_IMAGE = "/norterex/norterex-128.png";

    private static volatile ImageData splashImage;
    private static volatile ImageData appImage;

    private AppBootstrap() {
    }

    @NotNull
    static ImageData getSplashImage() {
        ImageData image = splashImage;
        if (image == null) {
            image = SwtImageProvider.loadData(SPLASH_IMAGE, 480, 300);
            splashImage = image;
        }
        return image;
    }

    @NotNull
    static ImageData getAppImage() {
        ImageData image = appImage;
        if (image == null) {
            image = SwtImageProvider.loadData(APP_IMAGE, 128, 128);
            appImage = image;
        }
        return image;
    }

    /**
     * Reads the application image in the background while the start goes on.
     */
    static void preload() {
        Thread thread = new Thread(AppBootstrap::getAppImage, "preload-images");
        thread.setDaemon(true);
        thread.start();
    }
}
