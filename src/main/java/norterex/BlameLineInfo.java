package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The annotation of a blamed line: the revision that last changed it.
 */
public interface BlameLineInfo {

    @Nullable
    String getHash();

    @Nullable
    Date getDate();

    /**
     * True for lines not yet committed.
     */
    boolean isDirty();

    @Nullable
    String getMessage();

    /**
     * The path the line had in that revision.
     */
    @NotNull
    RepoPath getAuthor();

    @NotNull
    Object getKey();
}
