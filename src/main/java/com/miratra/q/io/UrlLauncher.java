package com.miratra.q.io;

import java.io.IOException;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Opens an address with the program the operating system has for it.
 */
public final class UrlLauncher {

    /**
     * False when no program could be started.
     */
    public boolean open(@NotNull String url) {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        ProcessBuilder builder;
        if (os.startsWith("windows")) {
            builder = new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", url);
        } else if (os.startsWith("mac")) {
            builder = new ProcessBuilder("open", url);
        } else {
            builder = new ProcessBuilder("xdg-open", url);
        }
        try {
            builder.start();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
