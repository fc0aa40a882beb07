package com.miratra.norterex;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Display;

/**
 * The end of the application's life: closes its windows and releases the display, once.
 */
final class AppLifecycle {
    private static final AtomicBoolean shutDown = new AtomicBoolean();

    private AppLifecycle() {
    }

    static void shutdown() {
        if (!shutDown.compareAndSet(false, true)) {
            return;
        }
        final Display display = Display.getCurrent();
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }
}
