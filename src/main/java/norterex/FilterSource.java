package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A filter whose condition is a text pattern.
 */
public interface FilterSource {

    /**
     * Sets the pattern, null for none; runUpdate asks the listeners to update at once.
     */
    void setPattern(@Nullable String pattern, boolean ignoreCase, boolean runUpdate);
}
