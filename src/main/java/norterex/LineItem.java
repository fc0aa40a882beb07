package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A line of a blamed file.
 */
public interface LineItem {
    /**
     * What is known about the line, null while it is not yet blamed.
     */
    @Nullable
    LineState getState();
}
