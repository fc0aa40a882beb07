package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file changed by a commit, or in the working tree when its object is the working tree's.
 */
public interface ChangedFile extends LogFile {
    @NotNull
    StatusKind getChangeType();

    /** The object of the new content; {@link ShaObjectId#WORKING_TREE} for working tree changes. */
    @NotNull
    ShaObjectId getObjectId();
}
