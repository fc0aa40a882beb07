package com.miratra.sc.application;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The application's shared resources (images, fonts, colors) cached by key, as part of the
 * application's lifecycle.
 */
public interface ResourceManager extends ApplicationLifecycle {
    /**
     * The cached resources by key.
     */
    @NotNull
    Map<String, Object> getCache();

    /**
     * Releases all cached resources; they are created again when next used.
     */
    void clear();
}
