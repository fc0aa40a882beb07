package com.miratra.sc.application;

import com.sun.jna.WString;
import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.WinNT;

import org.jetbrains.annotations.NotNull;

import norterex.Log;
import norterex.RepositoryLabels;

/**
 * Native set-up of the started application that needs JNA; it must run after JNA's native library
 * has been extracted.
 */
public final class ScApplicationStarterJnaHelper {

    private ScApplicationStarterJnaHelper() {
    }

    /**
     * On Windows the process gets an explicit application user model id, so the taskbar groups
     * the windows of this version together and apart from other installed versions.
     */
    public static void setup(@NotNull AppDirectories app, @NotNull Log log) {
        if (!com.sun.jna.Platform.isWindows()) {
            return;
        }

        String appId = RepositoryLabels.getLabelB() + "." + app.getSettingsDir().getFileName();
        try {
            WinNT.HRESULT result = Shell32.INSTANCE.SetCurrentProcessExplicitAppUserModelID(new WString(appId));
            if (result.intValue() != 0) {
                log.warn("Setting the application user model id failed: " + result.intValue(), null);
            } else {
                log.info("application user model id: " + appId);
            }
        } catch (UnsatisfiedLinkError e) {
            log.error("JNA is not available", e);
        }
    }
}
