/*
 * Immutable value pairing a non-null OpenMode with an optional label and description.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.OpenMode;

public class SettingsValue {
    private final OpenMode value;
    private final String label;
    private final String description;

    /**
     * Label and description may be null; only the mode is marked non-null.
     */
    public SettingsValue(@NotNull OpenMode value, @Nullable String label, @Nullable String description) {
        this.value = value;
        this.label = label;
        this.description = description;
    }

    @NotNull
    public OpenMode getValue() {
        return value;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    @Nullable
    public String getDescription() {
        return description;
    }
}
