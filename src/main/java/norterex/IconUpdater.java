package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Updates a bound icon for a new text, e.g. the image of the person a header names.
 */
public interface IconUpdater {

    void update(@Nullable String text);
}
