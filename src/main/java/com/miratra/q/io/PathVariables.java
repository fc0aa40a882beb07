package com.miratra.q.io;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Names standing for directories, e.g. "~" for the user home: settings store a path below such a
 * directory relative to its name.
 */
public interface PathVariables {

    /** Variable name to the directory it stands for. */
    @NotNull
    Map<String, String> getVariables();
}
