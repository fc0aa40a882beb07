/*
 * Turns a two-sided tree comparison walk into typed callbacks. onPair runs as an entry is entered
 * and onFinish runs as it is left. Each picks an abstract hook from which side is present (not
 * skipped) and whether the entry is a file or a directory. currentPath is shared state: onPair
 * extends it by the entry name and onFinish trims it to the parent, so the two calls must come in
 * matched, nested pairs for paths to stay right. lastPath keeps the latest directory reported
 * through onAdded so that left-only entries under it are passed over.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractDiffHandler
    implements TreeComparisonListener
{
    private String currentPath;
    private String lastPath;    //set when a directory is added, entries below it are skipped

    /**
     * @param entryPath current tree entry
     * @param entryName name of the current tree entry
     * @param comparison contains both tree entries
     * @param left left entry
     * @param right right entry
     */
    protected abstract void onMerged(String entryPath, String entryName, TreeComparison comparison, GitTreeEntry left, GitTreeEntry right);

    protected abstract void onDeleted(String entryPath, String entryName, TreeComparison comparison, GitTreeEntry left, GitTreeEntry right) throws CommitWalkException;

    protected abstract void onModified(String entryPath, String entryName, TreeComparison comparison, GitTreeEntry left, GitTreeEntry right) throws CommitWalkException;

    protected abstract void onRenamed(String entryPath, String entryName, TreeComparison comparison, GitTreeEntry left, GitTreeEntry right) throws CommitWalkException;

    protected abstract void onAdded(String entryPath, String entryName, TreeComparison comparison, GitTreeEntry left, GitTreeEntry right);

    protected abstract void onRemoved(String entryPath, String entryName, TreeComparison comparison, GitTreeEntry left, GitTreeEntry right);

    protected abstract void onConflict(String entryPath, TreeComparison comparison, GitTreeEntry left, GitTreeEntry right) throws EditorException;

    protected abstract void onPending(String entryPath, TreeComparison comparison, GitTreeEntry left, GitTreeEntry right);

    protected abstract void onSingle(String entryPath, TreeComparison comparison, GitTreeEntry left, GitTreeEntry right);

    /**
     * Instantiates a new diff handler.
     *
     * @param currentPath the starting path; null is treated as empty
     */
    public AbstractDiffHandler(@Nullable String currentPath) {
        this.currentPath = currentPath == null ? "" : currentPath;
    }

    @Override
    public void onPair(TreeComparison comparison)
            throws CommitWalkException {
        GitTreeEntry left = comparison.getEntry(0);
        GitTreeEntry right = comparison.getEntry(1);
        // A skipped side has no usable path, so the name comes from the right entry when the left
        // one is skipped, and also when both are skipped.
        String name = (left.isSkipped()) ? right.getPath() : left.getPath();
        // The path grows by one segment here and shrinks by one in onFinish, so an onPair without
        // its onFinish leaves every later path one level too deep.
        currentPath = PathUtils.joinPath(currentPath, name);

        // When the right side is skipped only the left entry is present, and that case goes to
        // handleLeftOnly. The reverse goes to handleRightOnly, both present goes to handleBoth,
        // and both skipped goes to onSingle.
        if (isRightOnly(left, right)) {
            handleLeftOnly(currentPath, name, comparison, left, right);
        } else if (isLeftOnly(left, right)) {
            handleRightOnly(currentPath, name, comparison, left, right);
        } else if (isNeither(left, right)) {
            handleBoth(currentPath, name, comparison, left, right);
        } else {
            onSingle(currentPath, comparison, left, right);
        }
    }

    /**
     * Called when the comparison of an entry ends; steps back to the parent path.
     *
     * @param comparison the comparison
     */
    @Override
    public void onFinish(TreeComparison comparison) throws EditorException {
        // The parent is taken before dispatch, so the hooks below see the enclosing directory's
        // path rather than the finished entry's.
        currentPath = PathUtils.parentOf(currentPath);
        GitTreeEntry a = comparison.getEntry(0);
        GitTreeEntry b = comparison.getEntry(1);
        // Entries present only on the left get no finishing callback.
        if (isRightOnly(a,b)) {
            ;//noop;
        } else if (isLeftOnly(a,b)) {
            dispatchOne(currentPath, comparison, a, b);
        } else if (isNeither(a,b)) {
            dispatchOne(currentPath, comparison, a, b);
        } else {
            onSingle(currentPath, comparison, a, b);
        }
    }

    /**
     * The choice rests on the right entry's mode alone: a file gives onPending, a directory gives
     * onConflict and any other mode gives onSingle.
     */
    private void dispatchOne(String path, TreeComparison comparison, GitTreeEntry a, GitTreeEntry b) throws EditorException {
        EntryType mode = b.getFileMode();
        if (mode.isFile()) {
            onPending(path, comparison, a, b);
        } else if (mode.isDirectory()) {
            onConflict(path, comparison, a, b);
        } else {
            onSingle(currentPath, comparison, a, b);
        }
    }

    private void handleLeftOnly(String pathTemp, String name, TreeComparison comparison, GitTreeEntry a, GitTreeEntry b) {
        // When PathUtils.isPrefixPath matches this path against the last added directory, nothing
        // is reported. lastPath stays set until a later left-only directory replaces it.
        if (lastPath != null && PathUtils.isPrefixPath(pathTemp, lastPath, false)) {
            // below the last added directory
        }
        else {
            EntryType mode = a.getFileMode();
            if (mode.isFile()) {
                onRemoved(pathTemp, name, comparison, a, b);
            } else if (mode.isDirectory()) {
                onAdded(pathTemp, name, comparison, a, b);
                // Recorded after onAdded, so the directory itself is reported and only later
                // entries are compared against it.
                lastPath = pathTemp;
            } else {
                onSingle(currentPath, comparison, a, b);
            }
        }
    }

    private void handleRightOnly(String pathTemp, String name, TreeComparison comparison, GitTreeEntry a, GitTreeEntry b) throws CommitWalkException {
        // Unlike handleLeftOnly, the right entry's mode decides here and no lastPath check
        // applies.
        EntryType mode = b.getFileMode();
        if (mode.isFile()) {
            onRenamed(pathTemp, name, comparison, a, b);
        } else if (mode.isDirectory()) {
            onModified(pathTemp, name, comparison, a, b);
        } else {
            onSingle(currentPath, comparison, a, b);
        }
    }

    private void handleBoth(String pathTemp, String name, TreeComparison comparison, GitTreeEntry a, GitTreeEntry b) throws CommitWalkException {
        EntryType leftMode = a.getFileMode();
        EntryType rightMode = b.getFileMode();

        // Both kind flags must agree, so a file on one side and a directory on the other is
        // handled as a type conflict in the else branch.
        if ( (leftMode.isFile() == rightMode.isFile()) &&
            (leftMode.isDirectory() == rightMode.isDirectory()) ) {
            if (leftMode.isFile()) {
                onDeleted(pathTemp, name, comparison, a, b);
            } else if (leftMode.isDirectory()) {
                onMerged(pathTemp, name, comparison, a, b);
            } else {
                // Both sides share a kind that is neither file nor directory.
                onSingle(currentPath, comparison, a, b);
            }
        } else {
            /*
             * type conflict: each side is handled on its own against an empty entry
             */
            handleLeftOnly(pathTemp, name, comparison, a, GitTreeEntry.EMPTY);
            // The left half runs first, so onRemoved or onAdded fires before onRenamed or
            // onModified for the same path.
            handleRightOnly(pathTemp, name, comparison, GitTreeEntry.EMPTY, b);
        }
    }

    /**
     * These three helpers cover three of the four skipped combinations; both skipped is left to
     * the callers' final else.
     */
    private boolean isLeftOnly(GitTreeEntry left, GitTreeEntry right) {
        return left.isSkipped() && !right.isSkipped();
    }

    private boolean isRightOnly(GitTreeEntry left, GitTreeEntry right) {
        return !left.isSkipped() && right.isSkipped();
    }

    private boolean isNeither(GitTreeEntry left, GitTreeEntry right) {
        return !left.isSkipped() && !right.isSkipped();
    }
}
