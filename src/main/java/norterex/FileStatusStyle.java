/*
 * Maps a file status to the marker it is drawn with, grouping several statuses under one marker;
 * the static method is the only entry point, since the class cannot be instantiated.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How a file status is shown: the status marker of each status.
 */
public final class FileStatusStyle {

    private FileStatusStyle() {
    }

    @NotNull
    public static FileStateIcon forStatus(@NotNull FileStatus status) {
        if (status == FileStatus.ADDED || status == FileStatus.UNTRACKED) {
            return FileStateIcon.ADDED;
        }
        if (status == FileStatus.REMOVED || status == FileStatus.MISSING) {
            return FileStateIcon.REMOVED;
        }
        if (status == FileStatus.COPIED) {
            return FileStateIcon.COPIED;
        }
        if (status == FileStatus.MODIFIED || status == FileStatus.MERGED || status == FileStatus.CONFLICT) {
            return FileStateIcon.MODIFIED;
        }
        // Every status not matched above shows as clean.
        return FileStateIcon.CLEAN;
    }
}
