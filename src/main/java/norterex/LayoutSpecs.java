package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Lookups in layout specifications.
 */
final class LayoutSpecs {

    private LayoutSpecs() {
    }

    /**
     * The part of the name; it must be in the specification.
     */
    @NotNull
    static LayoutSpec.Entry find(@NotNull String name, @NotNull LayoutSpec spec) {
        return Assertions.notNull(spec.find(name));
    }
}
