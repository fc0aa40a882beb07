package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What is known about one line of a file shown in a diff or blame: the commit it comes from.
 */
public interface LineInfo {

    @NotNull
    CommitId getCommitId();
}
