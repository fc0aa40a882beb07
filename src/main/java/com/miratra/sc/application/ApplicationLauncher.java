package com.miratra.sc.application;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import norterex.LaunchOptions;
import org.jetbrains.annotations.NotNull;

/**
 * Starts another instance of the application through its launch script; the new instance is
 * told the port on which this one listens.
 */
public abstract class ApplicationLauncher {

    @NotNull
    private final Application application;
    @NotNull
    private final LaunchOptions options;
    private final int port;

    protected ApplicationLauncher(@NotNull Application application, @NotNull LaunchOptions options, int port) {
        this.application = application;
        this.options = options;
        this.port = port;
    }

    /**
     * The script below the installation directory that starts the application.
     */
    @NotNull
    protected abstract Path getLaunchScript(@NotNull Path launcherDir);

    @NotNull
    public Process launch() throws IOException {
        final List<String> command = new ArrayList<>();
        command.add(getLaunchScript(application.getApplicationRoot()).toString());
        command.addAll(options.getArguments());
        command.add("--port");
        command.add(String.valueOf(port));
        final ProcessBuilder builder = new ProcessBuilder(command);
        builder.environment().putAll(options.getEnvironment());
        builder.directory(application.getApplicationRoot().toFile());
        return builder.start();
    }
}
