package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;

import norterex.WorkerPool;

/**
 * The application-wide services: shared resources and the application's lifecycle.
 */
public interface ServiceHub extends ResourceManager, AppSettings {
    /**
     * Called after the preferences changed, so the shared resources are created anew.
     */
    void refresh(@NotNull WorkerPool workerPool);
}
