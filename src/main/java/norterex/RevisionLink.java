package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The link of a revision to the commit it stands for.
 */
public interface RevisionLink {

    @NotNull
    CommitId getTarget();
}
