package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ConfigValue;

/**
 * Pairs a config value with an optional label and description; only the value is guaranteed
 * non-null.
 */
public class SettingsValue {
    private final ConfigValue value;
    private final String label;
    private final String description;

    /**
     * Label and description may be null, and callers reading them must handle that case.
     */
    public SettingsValue(@NotNull ConfigValue value, @Nullable String label, @Nullable String description) {
        this.value = value;
        this.label = label;
        this.description = description;
    }

    @NotNull
    public ConfigValue getValue() {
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
