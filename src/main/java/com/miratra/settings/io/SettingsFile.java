package com.miratra.settings.io;

/**
 * The file a settings tree is stored in; a tree is registered with its file when it is loaded.
 */
public interface SettingsFile {
}
