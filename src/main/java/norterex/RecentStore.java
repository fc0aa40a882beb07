package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Application state that is kept between runs and is not a setting, e.g. the directories an
 * interrupted clone was writing into.
 */
public interface RecentStore extends FileLocker {

    /** Whether an operation such as a clone still writes into the directory. */
    boolean isLocked(@NotNull Path path);
}
