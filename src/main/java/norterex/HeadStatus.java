package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of a repository's working tree as an action of its window sees it: the state of the
 * head revision and the kinds of changes the working tree holds.
 */
public interface HeadStatus {

    /**
     * The state of the head revision, null while none is known.
     */
    @Nullable
    RevisionState getHeadState();

    /**
     * Whether the working tree holds changes of any of the kinds.
     */
    boolean containsAny(@NotNull Set<ChangeKinds> kinds);
}
