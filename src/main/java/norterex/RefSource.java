package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Something that points at a commit.
 */
public interface RefSource {

    @NotNull
    CommitId getRef();
}
