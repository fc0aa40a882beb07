/*
 * Wraps an SvnEditor so that an edit drive written relative to a prefix lands under that prefix in
 * the delegate. Calls that carry a path, and copy sources where given, are joined with the prefix
 * before being forwarded; node, property-by-name, reset and finish calls pass through unchanged.
 * openRoot opens the prefix's directories after opening the root, and closeEdit closes one
 * directory per prefix segment before closing the edit, so the two only balance when used as a
 * pair. A PendingEdit registered for a prefix directory replaces the plain openDir call for that
 * directory.
 */
package norterex;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public class PrefixedTreeEditor implements SvnEditor {

    private final String prefix;
    private final SvnEditor delegate;
    private final int depth;
    /**
     * Keyed by the PendingEdit's own path; registering a second edit for the same path replaces
     * the first.
     */
    private final Map subEditors;

    public PrefixedTreeEditor(SvnEditor delegate, String prefix) {
        this.delegate = delegate;
        this.prefix = prefix;
        // For a prefix of two segments closeEdit calls closeDir twice; with zero segments no extra
        // directories are closed.
        this.depth = PathUtils.countSegments(prefix);
        this.subEditors = new HashMap();
    }

    public void addSubEditor(PendingEdit pendingEdit) {
        subEditors.put(pendingEdit.getPath(), pendingEdit);
    }

    @Override
    public void addNode(@NotNull BranchBinding target, @Nullable String anchor, long reposVersion) {
        // A null anchor stays null rather than being joined with the prefix.
        delegate.addNode(target, anchor == null ? null : PathUtils
                .joinPath(prefix, anchor), reposVersion);
    }

    @Override
    public void openNode(@NotNull BranchBinding target, long reposVersion) {
        // Node-level calls identify their target by BranchBinding instead of a path, so no prefix
        // is applied.
        delegate.openNode(target, reposVersion);
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public void closeNode(@NotNull BranchBinding target) {
        delegate.closeNode(target);
    }

    @Override
    public void targetRevision(long revision) {
        delegate.targetRevision(revision);
    }

    @Override
    public void openRoot(long revision) {
        delegate.openRoot(revision);
        // open every directory of the prefix, replaying a pending edit where one is registered
        for (String path : (Iterable<String>) PathUtils.tailSegments(prefix, 1, true)) {
            // The registered edit is given the real delegate, not this wrapper, so any paths it
            // sends are not prefixed a second time.
            PendingEdit edit = (PendingEdit) subEditors.get(path);
            if (edit == null) {
                delegate.openDir(path, revision);
            } else {
                edit.applyRevision(delegate, revision);
            }
        }
    }

    @Override
    public void deleteEntry(@NotNull String path, long revision) {
        delegate.deleteEntry(PathUtils.joinPath(prefix, path), revision);
    }

    @Override
    public void absentDir(@NotNull String path) {
        delegate.absentDir(PathUtils.joinPath(prefix, path));
    }

    @Override
    public void absentFile(@NotNull String path) {
        delegate.absentFile(PathUtils.joinPath(prefix,path));
    }

    @Override
    public void addDir(@NotNull String path, @Nullable String copyFrom, long srcRevision) {
        // A null copy source means a plain add and is forwarded as null; a non-null one is
        // prefixed like the target path.
        delegate.addDir(PathUtils.joinPath(prefix, path), copyFrom == null ? null : 
            PathUtils.joinPath(prefix, copyFrom), srcRevision);
    }

    @Override
    public void openDir(@NotNull String path, long revision) {
        delegate.openDir(PathUtils.joinPath(prefix, path), revision);
    }

    @Override
    public void changeDirProperty(@NotNull String name, SVNPropertyValue value) {
        // Directory properties carry no path and apply to whatever directory the delegate has
        // open, so they need no prefix.
        delegate.changeDirProperty(name, value);
    }

    @Override
    public void closeDir() throws EditorException {
        delegate.closeDir();
    }

    @Override
    public void addFile(@NotNull String path, @Nullable String copyFrom, long reposVersion) {
        // Same null handling for the copy source as in addDir.
        delegate.addFile(PathUtils.joinPath(prefix, path), copyFrom == null ? null :
            PathUtils.joinPath(prefix, copyFrom), reposVersion);
    }

    @Override
    public void openFile(@NotNull String path, long revision) {
        delegate.openFile(PathUtils.joinPath(prefix, path), revision);
    }

    @Override
    public void changeFileProperty(@NotNull String path, @NotNull String name, SVNPropertyValue value) {
        // Only the path is prefixed; the property name and value are forwarded unchanged.
        delegate.changeFileProperty(PathUtils.joinPath(prefix, path), name, value);
    }

    @Override
    public void closeFile(@NotNull String path, @Nullable String textChecksum) throws EditorException {
        delegate.closeFile(PathUtils.joinPath(prefix, path), textChecksum);
    }

    @Override
    public SVNCommitInfo closeEdit() throws EditorException {
        // Closes the prefix directories opened in openRoot so the delegate sees a balanced tree
        // before closeEdit.
        for (int i = 0; i < depth; i++) {
            delegate.closeDir();
        }
        return delegate.closeEdit();
    }

    @Override
    public void abortEdit() {
        delegate.abortEdit();
    }

    @Override
    public void applyTextDelta(@NotNull String path, String baseChecksum) {
        // Text delta paths are prefixed the same way as addFile and openFile, so the delegate can
        // match the delta to the file it opened.
        delegate.applyTextDelta(PathUtils.joinPath(prefix, path), baseChecksum);
    }

    @Override
    public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow diffWindow) {
        return delegate.textDeltaChunk(PathUtils.joinPath(prefix, path), diffWindow);
    }

    @Override
    public void textDeltaEnd(@NotNull String path) {
        delegate.textDeltaEnd(PathUtils.joinPath(prefix, path));
    }

    @Override
    public void finish() {
        delegate.finish();
    }

}
