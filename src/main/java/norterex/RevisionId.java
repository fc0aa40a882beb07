package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies the revision of a file a line version was read from.
 */
public interface RevisionId {

    /** The file in the revision. */
    @NotNull
    GitRevision getFileName();
}
