package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.RepositoryGrouping;

/**
 * Access to the preferences that belong to the known repositories and their groups.
 */
public final class PreferencesAccess {
    private final RepositoryGrouping grouping;

    public PreferencesAccess(@NotNull RepositoryGrouping grouping) {
        this.grouping = grouping;
    }

    @NotNull
    public RepositoryGrouping getGrouping() {
        return grouping;
    }
}
