/*
 * Names the four kinds a selected item can be.
 */
package norterex;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What a selected item stands for.
 */
public enum ItemKind {
    FILE,
    DIRECTORY,
    SUBMODULE,
    REPOSITORY;

    /**
     * Collects the given kinds into an EnumSet: duplicates collapse, and no arguments give an
     * empty set.
     */
    @NotNull
    public static Set<ItemKind> setOf(@NotNull ItemKind... kinds) {
        final Set<ItemKind> set = EnumSet.noneOf(ItemKind.class);
        set.addAll(Arrays.asList(kinds));
        return set;
    }
}
