package norterex;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * When a repository was last known to be in order.
 */
public interface RepositoryHealthView {

    /** Null while it was never known to be in order. */
    @Nullable
    Date getLastOkTime();

    /** Records that the repository is in order now. */
    void markOkNow();
}
