package com.miratra.git.core.executable;

import org.jetbrains.annotations.Nullable;

import norterex.UiPlatform;

/**
 * Finds the home directory Git must be given explicitly. Only on Windows a HOME set in the
 * environment is taken over (it may still hold an unexpanded $USERPROFILE); elsewhere Git uses
 * the environment's HOME itself and there is nothing to find.
 */
final class DefaultHomeFinder {

    @Nullable
    String getHome() {
        if (!UiPlatform.isWindows()) {
            return null;
        }
        final String home = System.getenv("HOME");
        return home != null && !home.trim().isEmpty() ? home : null;
    }
}
