package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What a commit view is shown for.
 */
public interface CommitViewContext {

    /** The repository the commit goes to, null when none is chosen yet. */
    @Nullable
    Repository7 getRepository();
}
