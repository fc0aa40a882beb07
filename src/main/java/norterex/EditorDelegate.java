/*
 * Wraps another SvnEditor and forwards each call, while holding back entries registered by path in
 * pendingEdits. When the edit adds or opens a path that has a pending entry, the EditScheduler
 * decides whether that entry is replayed. Entries still waiting under a directory are forced out
 * by flushPending when that directory closes, and missing parent directories are opened on the
 * way. currentPath tracks the node the caller is inside: add and open calls set it to their path,
 * and closeDir and closeFile step it back to the parent, so closes must match the nesting of
 * opens. closeEdit requires the walk to be back at the root with every entry gone.
 */
package norterex;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

/**
 * Editor that forwards calls to a delegate editor and replays registered
 * pending entries when the edit reaches their paths.
 */
public class EditorDelegate implements SvnEditor {

    /**
     * Raw map from path string to PendingEdit. It holds one entry per path, so a later
     * registration for the same path replaces the earlier one.
     */
    private final Map pendingEdits;
    private final SvnEditor delegate;
    /**
     * Decides for each hook whether a pending entry is replayed. It starts as
     * EditScheduler.delegating, and nothing shown in this class changes it.
     */
    private EditScheduler scheduler;
    /**
     * Path of the node most recently added or opened and not yet closed; the empty string stands
     * for the root.
     */
    private String currentPath;

    public EditorDelegate(SvnEditor editor) {
        this.delegate = editor;
        pendingEdits = new HashMap();
        currentPath = "";
        scheduler = EditScheduler.delegating;
    }

    @Override
    public void addNode(@NotNull BranchBinding node, @Nullable String copyFromPath, long copyFromRevision) {
        if (node == null) {
            reportNull(0);
        }

        // The BranchBinding-based node calls are not supported by this editor; only the path-based
        // calls are forwarded.
        throw new UnsupportedOperationException();
    }

    @Override
    public void openNode(@NotNull BranchBinding node, long revision) {
        if (node == null) {
            reportNull(1);
        }

        throw new UnsupportedOperationException();
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void closeNode(@NotNull BranchBinding node) {
        if (node == null) {
            reportNull(2);
        }

        throw new UnsupportedOperationException();
    }

    @Override
    public void targetRevision(long revision) {
        delegate.targetRevision(revision);
    }

    @Override
    public void openRoot(long revision) {
        // Opening the root resets the position so that a new edit starts from "".
        currentPath = "";
        delegate.openRoot(revision);
    }

    @Override
    public void deleteEntry(@NotNull String path, long revision) {
        if (path == null) {
            reportNull(3);
        }

        delegate.deleteEntry(path, revision);
    }

    @Override
    public void absentDir(@NotNull String path) {
        if (path == null) {
            reportNull(4);
        }

        delegate.absentDir(path);
    }

    @Override
    public void absentFile(@NotNull String path) {
        if (path == null) {
            reportNull(5);
        }

        delegate.absentFile(path);
    }

    @Override
    public void addDir(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
        if (path == null) {
            reportNull(6);
        }

        // currentPath is set before the lookup so that a later closeDir or flushPending works
        // relative to this directory, even when the delegate is not called here.
        currentPath = path;
        PendingEdit edit = (PendingEdit) pendingEdits.get(path);
        if (edit != null) {
            // When the scheduler returns true, the entry is consumed: it leaves the map before it
            // is replayed, so flushPending will not emit it a second time. When the scheduler
            // returns false, the entry stays registered and this call is not forwarded.
            if (scheduler.onAddDir(delegate, edit, copyFromPath, copyFromRevision)) {
                pendingEdits.remove(path);
                edit.applyToEditor(delegate);
            }
        } else {
            delegate.addDir(path, copyFromPath, copyFromRevision);
        }
    }

    @Override
    public void openDir(@NotNull String path, long revision) {
        if (path == null) {
            reportNull(7);
        }

        currentPath = path;
        PendingEdit edit = (PendingEdit) pendingEdits.get(path);
        if (edit != null) {
            if (scheduler.onOpenDir(delegate, edit, revision)) {
                pendingEdits.remove(path);
                edit.applyToEditor(delegate);
            }
        } else {
            delegate.openDir(path, revision);
        }
    }

    @Override
    public void changeDirProperty(@NotNull String name, SVNPropertyValue value) {
        if (name == null) {
            reportNull(8);

        }

        delegate.changeDirProperty(name, value);
    }

    @Override
    public void closeDir() throws EditorException {
        // Entries at or below this directory are emitted before it is closed, because the delegate
        // cannot receive children once their parent is closed.
        flushPending();
        PendingEdit edit = (PendingEdit) pendingEdits.get(currentPath);
        if (edit != null) {
            // If the directory's own pending entry is still registered, the scheduler handles the
            // close instead of the delegate.
            scheduler.onCloseDir(delegate, edit);
        } else {
            delegate.closeDir();
        }
        // Moves up one level so that the next close applies to the enclosing directory.
        currentPath = PathUtils.parentOf(currentPath);
    }

    @Override
    public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision) {
        if (path == null) {
            reportNull(9);
        }

        this.currentPath = path;
        PendingEdit edit = (PendingEdit) pendingEdits.get(path);
        if (edit != null) {
            if (scheduler.onAddFile(delegate, edit, copyFromPath, copyFromRevision)) {
                pendingEdits.remove(path);
                edit.applyToEditor(delegate);
            }
        } else {
            delegate.addFile(path, copyFromPath, copyFromRevision);
        }
    }

    @Override
    public void openFile(@NotNull String path, long revision) {
        if (path == null) {
            reportNull(10);
        }

        currentPath = path;
        PendingEdit edit = (PendingEdit) pendingEdits.get(path);
        if (edit != null) {
            if (scheduler.onOpenFile(delegate, edit, revision)) {
                pendingEdits.remove(path);
                edit.applyToEditor(delegate);
            }
        } else {
            delegate.openFile(path, revision);
        }
    }

    @Override
    public void changeFileProperty(@NotNull String path, @NotNull String name, SVNPropertyValue value) {
        if (path == null) {
            reportNull(11);
        }

        if (name == null) {
            reportNull(12);
        }

        delegate.changeFileProperty(path, name, value);
    }

    @Override
    public void closeFile(@NotNull String commitPath, @Nullable String textChecksum) throws EditorException {
        if (commitPath == null) {
            reportNull(13);
        }

        // Checks.require fails the close unless it names the file last added or opened, which
        // keeps currentPath in step with the editor's nesting.
        Checks.require(commitPath.equals(currentPath));
        PendingEdit edit = (PendingEdit) pendingEdits.get(currentPath);
        if (edit != null) {
            scheduler.onCloseFile(delegate, edit, textChecksum);
        } else {
            delegate.closeFile(commitPath, textChecksum);
        }
        currentPath = PathUtils.parentOf(currentPath);
    }

    @Override
    public SVNCommitInfo closeEdit() throws EditorException {
        // The edit must be back at the root, with every added or opened node closed, before the
        // remaining entries are flushed from there.
        Checks.require("".equals(currentPath));
        flushPending();
        currentPath = "";
        // Every registered entry must have been replayed or flushed by this point.
        Checks.require(pendingEdits.size() == 0);
        return delegate.closeEdit();
    }

    @Override
    public void abortEdit() {
        delegate.abortEdit();
    }

    @Override
    public void applyTextDelta(@NotNull String path, String baseChecksum) {
        if (path == null) {
            reportNull(14);
        }

        delegate.applyTextDelta(path, baseChecksum);
    }

    @Override
    public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow diffWindow) {
        if (path == null) {
            reportNull(15);
        }

        if (diffWindow == null) {
            reportNull(16);
        }

        return delegate.textDeltaChunk(path, diffWindow);
    }

    @Override
    public void textDeltaEnd(@NotNull String path) {
        if (path == null) {
            reportNull(17);
        }

        delegate.textDeltaEnd(path);
    }

    @Override
    public void finish() {
        delegate.finish();
    }

    /**
     * Registers a plain add or open entry. copyFromRevision is also the revision that PendingEntry
     * uses when the entry adds a node.
     */
    public void addPendingEntry(String path, boolean isFile, boolean isAdd, String copyFromPath, long copyFromRevision) {
        PendingEntry e;
        e = new PendingEntry(path, isFile, isAdd, copyFromPath, copyFromRevision);
        pendingEdits.put(path, e);
    }

    public void addEntry(PendingEdit edit) {
        // Keyed by the edit's own path, so the edit is found when the traversal reaches that path.
        pendingEdits.put(edit.getPath(), edit);
    }

    /**
     * Replays all pending entries below the current path, opening missing
     * parent directories on the way, and returns to the current path afterwards.
     */
    private void flushPending() throws EditorException {
        String firstPath;
        SortedSet firstSet = new TreeSet();
        firstPath = currentPath;

        // depth counts the path segments of the delegate's current position. It rises with each
        // directory opened and falls when closeDirsTo unwinds.
        int firstSegmentCount = PathUtils.countSegments(firstPath);
        int depth = firstSegmentCount;
        String lastPath = currentPath;
        // Remembered so that the final unwind returns the delegate to the directory the flush
        // started from.
        int lastSegmentCount = depth;


        // Only entries that PathUtils.isPrefixPath places under the current path are collected.
        // The TreeSet orders them by PendingEdit's compareTo, which for PendingEntry is path
        // order, so a parent comes before its children.
        for (Iterator it = pendingEdits.keySet().iterator(); it.hasNext(); ) {
            String path = (String) it.next();
            PendingEdit edit = (PendingEdit) pendingEdits.get(path);
            if (PathUtils.isPrefixPath(path, currentPath, true)) {
                firstSet.add(edit);
            }
        }

        PendingEdit previous = null;
        for (Iterator it1 = firstSet.iterator(); it1.hasNext(); ) {
            PendingEdit nextEdit;
            nextEdit = (PendingEdit) it1.next();
            String nextPath = nextEdit.getPath();
            // When the next entry is not below the node emitted last, the delegate is unwound to
            // the depth both paths share before descending again. The previous != null test skips
            // this for the first entry, which already lies below the start path.
            if (!PathUtils.isPrefixPath(nextPath, currentPath, true) && previous != null) {
                int n = PathUtils.commonDepth(nextPath, currentPath);
                closeDirsTo(previous, depth, n);
                depth = n;
            }
            // Opens each missing intermediate directory between the current depth and the entry,
            // with revision -1, and counts each one in depth.
            for (Iterator it2 = PathUtils.tailSegments(nextPath, depth + 1, false).iterator(); it2.hasNext(); ) {
                String s1 = (String) it2.next();
                delegate.openDir(s1, -1L);
                Checks.logger().debug("(force visit): openDir " + s1);
                depth++;
            }

            // The entry itself is added or opened at revision -1 and then replayed. It stays open
            // one level deeper and becomes the new position.
            nextEdit.applyRevision(delegate, -1L);
            nextEdit.applyToEditor(delegate);
            depth++;
            previous = nextEdit;
            currentPath = nextPath;
            // Removing from the map here does not disturb the loop, because the loop walks
            // firstSet, not the map's key set.
            pendingEdits.remove(nextPath);
        }

        if (previous != null) {
            // Closes the last replayed node and every directory opened for it, back down to the
            // starting segment count.
            closeDirsTo(previous, depth, lastSegmentCount);
        }

        Checks.require(currentPath.equals(lastPath));
    }

    /**
     * Closes the node last emitted, then n - 1 enclosing directories, where n = fromDepth -
     * toDepth. For example, going from depth 4 back to 1 closes the node and two directories,
     * three closes in all, and currentPath is cut to its first toDepth segments.
     */
    private void closeDirsTo(PendingEdit last, int fromDepth, int toDepth) throws EditorException {
        int n;
        n = fromDepth - toDepth;
        last.applyChecksum(delegate, null);
        for (int i = 0; i < n - 1; i++) {
            delegate.closeDir();
        }

        currentPath = PathUtils.headPath(currentPath, toDepth);
    }

    @SuppressWarnings("ALL")
    private static void reportNull(int i) {
        Object[] text;
        switch (i) {
            case 16:
            case 12:
                text = new Object[]{"1"};
                break;
            default:
                text = new Object[]{"0"};
                break;
        }
        String message = "Argument %s for @NotNull parameter must not be null";
        throw new IllegalArgumentException(String.format(message, text));
    }
}
