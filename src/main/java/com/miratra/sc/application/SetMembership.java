package com.miratra.sc.application;

import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Tests whether a key is one of a set.
 */
final class SetMembership implements Predicate<String> {
    @NotNull
    private final Set<String> members;

    SetMembership(@NotNull Set<String> members) {
        this.members = members;
    }

    @Override
    public boolean test(String key) {
        return members.contains(key);
    }
}
