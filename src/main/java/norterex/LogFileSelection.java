package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The changed files and revisions selected in a log window, as the file handlers (merge conflict,
 * compare, update) see them.
 */
public interface LogFileSelection {

    /**
     * The selected file changes.
     */
    @NotNull
    List<CommitInfo> getCommits();

    /**
     * The selected revisions.
     */
    @NotNull
    List getRevisions();

    /**
     * The status the selected files have in common.
     */
    @Nullable
    FileStatus getStatus();

    /**
     * The file whose conflict a merge tool resolves, null unless one is selected.
     */
    @Nullable
    DataSource getConflictSource();

    /**
     * True if the single selected revision may still be changed.
     */
    boolean isEditable();

    default boolean isEmpty() {
        return getCommits().isEmpty() && getRevisions().isEmpty();
    }

    default boolean isSingleRevision() {
        return getRevisions().size() == 1;
    }
}
