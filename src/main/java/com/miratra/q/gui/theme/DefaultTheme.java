package com.miratra.q.gui.theme;

/**
 * The built-in light theme: every key has the default color the components register for it.
 */
public class DefaultTheme extends Theme {
    public DefaultTheme() {
    }
}
