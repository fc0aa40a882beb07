package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows a status text while a long operation runs.
 */
public interface StatusReporter {

    void setText(@NotNull String text);
}
