package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The far end of a drawn graph connection, which a lane or highlight is carried to.
 */
public interface Highlight {
    /**
     * The commit row the end belongs to.
     */
    @Nullable
    Object getCommit();
}
