package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

/**
 * Receives the edit of one Subversion update or commit: the calls of an ISVNEditor, plus the
 * branch calls that tell which branch of the layout the following tree calls belong to.
 */
public interface SvnEditor {

    // ---- branches ----------------------------------------------------------------------------

    /** A branch is added, copied from the given path and revision unless the path is null. */
    void addNode(@NotNull BranchBinding branch, @Nullable String copyFromPath, long revision);

    /** An existing branch is opened at the given revision. */
    void openNode(@NotNull BranchBinding branch, long revision);

    /** The branch opened or added last is closed. */
    void reset();

    /** A branch is deleted. */
    void closeNode(@NotNull BranchBinding branch);

    /** The whole edit is done. */
    void finish();

    // ---- tree --------------------------------------------------------------------------------

    void targetRevision(long revision);

    void openRoot(long revision);

    void deleteEntry(@NotNull String path, long revision);

    void absentDir(@NotNull String path);

    void absentFile(@NotNull String path);

    void addDir(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision);

    void openDir(@NotNull String path, long revision);

    void changeDirProperty(@NotNull String name, @Nullable SVNPropertyValue value);

    void closeDir() throws EditorException;

    void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision);

    void openFile(@NotNull String path, long revision);

    void changeFileProperty(@NotNull String path, @NotNull String name, @Nullable SVNPropertyValue value);

    void closeFile(@NotNull String path, @Nullable String textChecksum) throws EditorException;

    SVNCommitInfo closeEdit() throws EditorException;

    void abortEdit();

    void applyTextDelta(@NotNull String path, @Nullable String baseChecksum);

    OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow diffWindow);

    void textDeltaEnd(@NotNull String path);
}
