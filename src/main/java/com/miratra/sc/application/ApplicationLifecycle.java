package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;

/**
 * Ends or restarts the running application.
 */
public interface ApplicationLifecycle {

    /**
     * Whether restart starts the application again, rather than only ending it.
     */
    boolean canRestart();

    /**
     * Restarts the application; the reason is logged.
     */
    void restart(@NotNull String reason);

    void exit();
}
