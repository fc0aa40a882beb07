package com.miratra.common.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import norterex.UiPlatform;

/**
 * Shows a file in the system's file manager: selected in Explorer or Finder, elsewhere by opening
 * its directory.
 */
public abstract class FileRevealer {

    /**
     * Whether this system has a file manager to reveal files in.
     */
    public boolean isAvailable() {
        if (UiPlatform.isWindows() || UiPlatform.isMac()) {
            return true;
        }
        final String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (final String dir : path.split(File.pathSeparator)) {
            if (!dir.isEmpty() && Files.isExecutable(Paths.get(dir, "xdg-open"))) {
                return true;
            }
        }
        return false;
    }

    public void reveal(@NotNull Path path) {
        final List<String> command;
        if (UiPlatform.isWindows()) {
            command = Arrays.asList("explorer.exe", "/select," + path);
        } else if (UiPlatform.isMac()) {
            command = Arrays.asList("open", "-R", path.toString());
        } else {
            final Path dir = Files.isDirectory(path) || path.getParent() == null ? path : path.getParent();
            command = Arrays.asList("xdg-open", dir.toString());
        }
        try {
            new ProcessBuilder(command).start();
        } catch (IOException e) {
            onRevealFailed(e, path);
        }
    }

    /**
     * Told when the file manager could not be started.
     */
    protected abstract void onRevealFailed(@NotNull IOException e, @NotNull Path path);
}
