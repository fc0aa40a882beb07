/*
 * Supplies ApplicationLauncher with the script path; the application, launch options and port go
 * unchanged to the superclass.
 */
package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.Application;
import com.miratra.sc.application.ApplicationLauncher;

import norterex.LaunchOptions;

/**
 * Launches the application through bin/norterex.sh below the launcher directory.
 */
class LaunchScriptResolver extends ApplicationLauncher {
    LaunchScriptResolver(Application application, LaunchOptions launchOptions, int port) {
        super(application, launchOptions, port);
    }

    @Override
    @NotNull
    protected Path getLaunchScript(@NotNull Path launcherDir) {
        // The path is resolved against the given directory, so "/opt/x" gives
        // "/opt/x/bin/norterex.sh".
        return launcherDir.resolve("bin/norterex.sh");
    }
}
