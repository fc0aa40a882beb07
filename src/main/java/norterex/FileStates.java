package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Questions about working tree states of files.
 */
public final class FileStates {

    private FileStates() {
    }

    /**
     * Whether the file counts as unchanged in the working tree, assumed unchanged included.
     */
    public static boolean isClean(@Nullable WorkingTreeStatusType type) {
        return WorkingTreeStatusType.UNCHANGED_LIKE.contains(type);
    }
}
