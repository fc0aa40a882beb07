package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A note of a merge request discussion, which knows its merge request.
 */
public interface MergeRequestComment {

    @NotNull
    MergeRequest getMergeRequest();
}
