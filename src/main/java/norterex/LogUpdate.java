package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What a log source reports after preparing a new log.
 */
public interface LogUpdate {
    @Nullable
    LogDetails getDetails();
}
