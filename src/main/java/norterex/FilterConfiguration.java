package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings section of the file filters.
 */
public final class FilterConfiguration {
    @NotNull
    private final Config2 section;

    public FilterConfiguration(@NotNull Config2 section) {
        this.section = section;
    }

    @NotNull
    public Config2 getSection() {
        return section;
    }
}
