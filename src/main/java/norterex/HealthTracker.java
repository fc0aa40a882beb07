package norterex;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks the health of a repository: when it was last known to be fine.
 */
public interface HealthTracker {

    /** The last time the repository was known to be fine, null if never. */
    @Nullable
    Date getLastOkTime();

    /** Records that the repository is fine now. */
    void markOkNow();
}
