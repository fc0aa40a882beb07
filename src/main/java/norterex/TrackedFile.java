package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A file of a commit's file list with how it changed.
 */
public interface TrackedFile {

    @Nullable
    StatusKind getStatusKind();

    /** How the file was renamed or copied, null if it wasn't. */
    @Nullable
    FileChange getChangeInfo();
}
