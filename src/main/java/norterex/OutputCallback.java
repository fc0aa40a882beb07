package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Looks at each error-output line of a command, e.g. to turn git's progress lines into progress.
 */
public interface OutputCallback {

    /**
     * Returns true if the line was consumed and must not be reported as error output.
     */
    boolean handleLine(@NotNull String line);
}
