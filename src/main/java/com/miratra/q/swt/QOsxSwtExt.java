package com.miratra.q.swt;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * macOS integration of SWT: URLs opened with the application (custom URL schemes).
 */
public final class QOsxSwtExt {

    private QOsxSwtExt() {
    }

    /**
     * Receives the URLs opened with the application. A URL that started the application is
     * already waiting when this is called: it is returned instead of handed to the handler.
     */
    @Nullable
    public static String register(@NotNull Consumer<String> handler, @NotNull Display display) {
        String[] initial = new String[1];
        boolean[] starting = { true };
        Listener listener = e -> {
            if (e.text == null) {
                return;
            }
            if (starting[0] && initial[0] == null) {
                initial[0] = e.text;
            } else {
                handler.accept(e.text);
            }
        };
        display.addListener(SWT.OpenUrl, listener);
        while (display.readAndDispatch()) {
            // deliver the events that arrived before the listener
        }
        starting[0] = false;
        return initial[0];
    }
}
