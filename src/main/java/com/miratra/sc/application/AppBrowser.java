package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;

/**
 * Opens addresses in the user's web browser.
 */
public interface AppBrowser {
    void open(@NotNull String url);
}
