package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A merge to run in the merge view: what it merges and the action that completes it with the
 * result.
 */
public interface MergeToolRequest {
    /**
     * What is merged; for a merge into a repository it is a {@link MergeSourceView}.
     */
    @NotNull
    Object getSource();

    @NotNull
    ActionBase getResultAction();
}
