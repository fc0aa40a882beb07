/*
 * Fans one edit drive out over a list of EditorEntry objects, one per commit log record, kept in
 * the order addEntry was called. Path descents update currentPath and use findIndex to locate the
 * latest entry whose changed paths contain the current path or one of its parents. Entries before
 * that one are blocked for the subtree and unblocked again on the matching ascent. Content and
 * property calls go to the entries from that index to the end. Node calls are routed to each
 * entry's file editor, and reset runs the entries in order so each one builds on the commit the
 * previous one produced. Absolute lookups read target, so openEntry, openNode or addNode must set
 * it before a path lookup, unless exactly one entry exists.
 */
package norterex;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;

public class RevisionEditor extends AbstractSvnEditor implements ChangeVisitor {
    final GitSvnRepository objectFactory;
    final SvnRemote connection;
    final boolean ascending;
    final boolean followCopies;
    final boolean ignoreExternals;
    final boolean keepLocal;
    final boolean showIgnored;
    final boolean fetchDiffs;
    final String anchorPath;
    final RevisionCache diffOptions;
    /**
     * Holds EditorEntry objects; their positions are the indexes findIndex returns, and later
     * positions take precedence when several entries changed the same path.
     */
    private final ArrayList entries;
    /**
     * Relative to target's svn path; the empty string means the root, which isAtRoot checks.
     */
    private String currentPath;
    private BranchBinding target;
    /**
     * When true, reset runs every non-blocked entry, skipping the matchesFilter test.
     */
    private boolean forceUpdate;
    SvnPropertyProvider callback;

    final PathFilter context;
    boolean skipMissing;

    public RevisionEditor(GitSvnRepository objectFactory,
                          SvnRemote connection,
                          PathFilter context,
                          boolean ascending,
                          boolean followCopies,
                          boolean ignoreExternals,
                          boolean keepLocal,
                          boolean showIgnored,
                          boolean fetchDiffs,
                          String anchorPath,
                          RevisionCache diffOptions, boolean skipMissing) {
        this.objectFactory = objectFactory;
        this.connection = connection;
        this.context = context;
        this.followCopies = followCopies;
        this.ignoreExternals = ignoreExternals;
        this.keepLocal = keepLocal;
        this.showIgnored = showIgnored;
        this.fetchDiffs = fetchDiffs;
        this.anchorPath = anchorPath;
        this.diffOptions = diffOptions;
        entries = new ArrayList<>();
        currentPath = "";
        this.ascending = ascending;
        forceUpdate = false;
        this.skipMissing = skipMissing;
    }

    @Override
    public void applyChange(String childPath, boolean added, boolean deleted) {
        currentPath = PathUtils.joinPath(currentPath, childPath);
        if (!deleted) {
            // When a path is added or changed, every entry keeps its position. An entry already
            // blocked gains one more block level so that the moveToParent leaving this child
            // removes exactly that level.
            for (final EditorEntry entry : (ArrayList<EditorEntry>) entries) {
                if (entry.isBlocked()) {
                    entry.block();
                } else {
                    entry.getEditor().applyChange(childPath, added, deleted);
                }
            }
        } else {
            // For a deletion, only the entry owning the path and the entries after it take part.
            // Example: with three entries and index 2, entries 0 and 1 are blocked for the subtree
            // and only entry 2 receives the deletion.
            int index = findIndex(currentPath, true);
            if (index == -1) {
                index = 0;
            }
            for (int i = 0; i < entries.size(); i++) {
                final EditorEntry entry = (EditorEntry) entries.get(i);
                if (entry.isBlocked() || (i < index)) {
                    entry.block();
                }
            }
            // The block loop runs first, so isBlocked here also skips entries at or after index
            // that were blocked before this call.
            for (int i = index; i < entries.size(); i++) {
                final EditorEntry entry = (EditorEntry) entries.get(i);
                if (!entry.isBlocked()) {
                    entry.getEditor().applyChange(childPath, added, deleted);
                }
            }
        }
    }

    @Override
    public void moveToParent() {
        currentPath = PathUtils.parentOf(currentPath);
        for (Iterator it = entries.iterator(); it.hasNext();) {
            final EditorEntry entry = (EditorEntry) it.next();
            if (entry.isBlocked()) {
                // A blocked entry never received the matching descent, so it drops one block level
                // instead of receiving the ascent.
                entry.unblock();
            } else {
                entry.getEditor().moveToParent();
            }
        }
    }

    @Override
    public void selectPath(String childPath, boolean added, boolean deleted) {
        currentPath = PathUtils.joinPath(currentPath, childPath);
        // Uses the same ownership rule as a deletion in applyChange: entries before the owning
        // index are blocked and the rest receive the selection.
        int index = findIndex(currentPath, true);
        if (index == -1) {
            index = 0;
        }
        for (int i = 0; i < entries.size(); i++) {
            final EditorEntry entry = (EditorEntry) entries.get(i);
            if (entry.isBlocked() || (i < index)) {
                entry.block();
            }
        }
        for (int i = index; i < entries.size(); i++) {
            final EditorEntry entry = (EditorEntry) entries.get(i);
            if (!entry.isBlocked()) {
                entry.getEditor().selectPath(childPath, added, deleted);
            }
        }
    }

    @Override
    public void moveUp() {
        // Pairs with selectPath as moveToParent pairs with applyChange, undoing one block level on
        // blocked entries.
        currentPath = PathUtils.parentOf(currentPath);
        for (Iterator it = entries.iterator(); it.hasNext();) {
            final EditorEntry entry = (EditorEntry) it.next();
            if (entry.isBlocked()) {
                entry.unblock();
            } else {
                entry.getEditor().moveUp();
            }
        }
    }

    @Override
    public void enterPath(String parentPath) {
        // currentPath is not changed here; the combined path only chooses the first receiving
        // entry.
        int index = findIndex(PathUtils.joinPath(currentPath, parentPath), true);
        for (int i = index; i < entries.size(); i++) {
            final EditorEntry entry = (EditorEntry) entries.get(i);
            if (!entry.isBlocked()) {
                entry.getEditor().enterPath(parentPath);
            }
        }
    }

    @Override
    public void applyObject(GitObjectId objectIds) {
        for (Iterator it = entries.iterator(); it.hasNext();) {
            final EditorEntry entry = (EditorEntry) it.next();
            if (entry.isBlocked()) {
                continue;
            }
            entry.getEditor().applyObject(objectIds);
        }
    }

    @Override
    public void applyDelta(GitTreeEntry entry) {
        int index = findIndex(currentPath, true);
        for (int i = index; i < entries.size(); i++) {
            final EditorEntry pe = (EditorEntry) entries.get(i);
            // Blocked entries are not skipped here, and resolve() is called once for each
            // receiving entry.
            pe.getEditor().applyDelta(entry.resolve());
        }
    }

    @Override
    public GitObjectId getCurrentObject() {
        // Only the owning entry is asked; later entries are not consulted.
        int index = findIndex(currentPath, true);
        if (index == -1) {
            return null;
        }
        final EditorEntry entry = (EditorEntry) entries.get(index);
        return entry.getEditor().getCurrentObject();
    }

    @Override
    public BaseContent getBaseContent() {
        int index = findIndex(currentPath, true);
        if (index == -1) {
            // When no owning entry index is available, EMPTY is returned instead of asking an
            // entry.
            return BaseContent.EMPTY;
        }
        final EditorEntry entry = (EditorEntry) entries.get(index);
        return entry.getEditor().getBaseContent();
    }

    @Override
    public void closeEntries() {
        for (Iterator it = entries.iterator(); it.hasNext();) {
            final EditorEntry entry = (EditorEntry) it.next();
            if (entry.isBlocked()) {
                continue;
            }
            entry.getEditor().closeEntries();
        }
    }

    @Override
    public void applyBytes(byte[] data, int offset, int length) {
        int index = findIndex(currentPath, true);
        // The blob is written once and the same id goes to every entry from the index on, so the
        // content is stored once however many entries receive it.
        GitObjectId ref = objectFactory.writeBlobRange(data, offset, length);
        for (int i = index; i < entries.size(); i++) {
            final EditorEntry entry = (EditorEntry) entries.get(i);
            entry.getEditor().applyObject(ref);
        }
    }

    @Override
    public void applyStream(InputStream data, long length) {
        int index = findIndex(currentPath, true);
        // The stream is read once, when the blob is written, and all receiving entries share the
        // resulting id.
        GitObjectId ref = objectFactory.writeBlobStream(data, length);
        for (int i = index; i < entries.size(); i++) {
            final EditorEntry entry = (EditorEntry) entries.get(i);
            entry.getEditor().applyObject(ref);
        }
    }

    @Override
    public boolean isAtRoot() {
        return currentPath.length() == 0;
    }

    @Override
    public void openEntry(BranchBinding target, long sourceTimestamp, String sourceName, long targetTimestamp) {
        // Target is stored before forwarding because later absolute lookups join paths with it.
        // Each entry is opened at its own revision, so sourceTimestamp is not forwarded.
        this.target = target;
        for (Iterator it = entries.iterator(); it.hasNext();) {
            final EditorEntry entry = (EditorEntry) it.next();
            entry.getEditor().openEntry(target, entry.getRevision(), sourceName, targetTimestamp);
        }
    }

    @Override
    @SneakyThrows
    public void changeProperty(String name, SVNPropertyValue value) {
        // Unsupported property names are dropped before any lookup, so they cannot cause the
        // lookup exception.
        if (!SvnProperties.isSupported(name)) {
            return;
        }
        int index = findIndex(currentPath, true);
        if (index == -1) {
            // SneakyThrows lets checked exceptions from here or from findIndex propagate without
            // being declared.
            throw new CommitWalkException("Cannot find log record for property changing operation");
        }
        for (int i = index; i < entries.size(); i++) {
            final EditorEntry pe = (EditorEntry) entries.get(i);
            pe.getEditor().changeProperty(name, value);
        }
    }

    @Override
    @SneakyThrows
    public void changeNodeProperty(String name, SVNPropertyValue value) {
        if (!SvnProperties.isSupported(name)) {
            return;
        }
        // Uses the same name filter and owner lookup as changeProperty, forwarding to the
        // node-level method.
        int index = findIndex(currentPath, true);
        if (index == -1) {
            throw new CommitWalkException("Cannot find log record for property changing operation");
        }
        for (int i = index; i < entries.size(); i++) {
            final EditorEntry pe = (EditorEntry) entries.get(i);
            pe.getEditor().changeNodeProperty(name, value);
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        // Read-only mode is set only through setForce, which passes it to every entry's visitor.
        throw new UnsupportedOperationException();
    }

    @Override
    public void finish() {
        // Every entry is finished, including blocked ones.
        for (Iterator it = entries.iterator(); it.hasNext();) {
            final EditorEntry pe = (EditorEntry) it.next();
            pe.getEditor().finish();
        }
    }

    @Override
    public void finishEdit() {
        int index = findIndex(currentPath, true);
        for (int i = index; i < entries.size(); i++) {
            final EditorEntry pe = (EditorEntry) entries.get(i);
            pe.getEditor().finishEdit();
        }
    }

    @Override
    public NodeEditor getCurrentEditor() {
        // No -1 check here, unlike getCurrentObject.
        int index = findIndex(currentPath, true);
        final EditorEntry pe = (EditorEntry) entries.get(index);
        return pe.getEditor().getCurrentEditor();
    }

    @Override
    public void openNode(@NotNull BranchBinding Branch, long sourceTimestamp) {
        this.target = Branch;
        for (Iterator it = entries.iterator(); it.hasNext();) {
            final EditorEntry pe = (EditorEntry) it.next();
            // Re-enables each entry, undoing an earlier addNode that disabled all but one.
            pe.setEnabled(true);
            pe.getFileEditor().openNode(Branch, sourceTimestamp);
        }
    }

    @Override
    public void addNode(@NotNull BranchBinding Branch, @Nullable String targetName, long targetTimestamp) {
        this.target = Branch;
        // Target is set first because this absolute lookup joins "" with the branch path, giving
        // the entry that owns the branch itself.
        int index = findIndex("", true);
        for (Iterator it = entries.iterator(); it.hasNext();) {
            ((EditorEntry) it.next()).setEnabled(false);
        }
        // Only the owning entry replays the add; the others report blocked through isBlocked until
        // openNode enables them again.
        EditorEntry pe = (EditorEntry) entries.get(index);
        pe.setEnabled(true);
        pe.getFileEditor().addNode(Branch, targetName, targetTimestamp);
    }

    @Override
    public void reset() {

        // Id of the last commit produced in this pass; stays null until some entry yields one.
        GitObjectId lastId = null;
        for (Iterator it = entries.iterator(); it.hasNext();) {
            final EditorEntry pe = (EditorEntry) it.next();
            if (pe.isBlocked()) {
                continue;
            }
            if (forceUpdate || matchesFilter(target, pe)) {
                final EntryEditor bfe = pe.getFileEditor();
                final ObjectIdSelector selector = bfe.getState();
                // chain each entry onto the result of the previous one
                if (lastId != null) {
                    // The entry's own selector is swapped for a fixed one pointing at the previous
                    // commit and restored after reset. Example: for matching entries A, B, C, A
                    // resets with its own selector and yields a; B builds on a and yields b; C
                    // builds on b. A null commit leaves lastId unchanged.
                    bfe.setState(new FixedObjectIdSelector(this, GitObjectId.toObjectId(lastId)));
                }
                bfe.reset();
                if (lastId != null) {
                    bfe.setState(selector);
                }
                final GitObjectId newId = bfe.getCommit();
                if (newId != null) {
                    lastId = newId;
                }
            }
        }
    }

    @Override
    public void closeNode(@NotNull BranchBinding Branch) {
        // The branch path is already a full svn path, so it is looked up without joining target,
        // and only the owning entry closes the node.
        int index = findIndex(Branch.getSvnPath(), false);
        final EditorEntry pe = (EditorEntry) entries.get(index);
        pe.getFileEditor().closeNode(Branch);
    }

    @Override
    public void changeDirProperty(@NotNull String name, SVNPropertyValue value) {
        // Sent to every file editor, without checking blocking or the filter.
        for (Iterator it = entries.iterator(); it.hasNext();) {
            final EditorEntry entry = (EditorEntry) it.next();
            entry.getFileEditor().changeDirProperty(name, value);
        }
    }

    public void clearEntries() {
        entries.clear();
    }

    public void addEntry(CommitEntry entry) {
        // The new entry reads the owner's settings, including callback, at this moment.
        EditorEntry editor = new EditorEntry(this, entry);
        entries.add(editor);
    }

    public long[] getRevisions() {
        // Timestamps in list order, one per entry.
        long[] dates = new long[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            EditorEntry pe = (EditorEntry) entries.get(i);
            dates[i] = pe.getRevision();
        }
        return dates;
    }

    private boolean matchesFilter(BranchBinding target, EditorEntry pe) {
        final String targetPath = target.getSvnPath();
        // An empty target path matches every entry.
        if (targetPath.length() == 0) {
            return true;
        }
        final ChangedPathSet paths = pe.getLogRecord().getOwner();
        for (Iterator paths_it = paths.getPaths().iterator(); paths_it.hasNext();) {
            final String path = (String) paths_it.next();
            // A changed path passing the first prefix test against the target matches directly.
            // One passing only the reversed test, with the arguments swapped and the flag true,
            // matches only if the change was a copy.
            if (PathUtils.isPrefixPath(path, targetPath, false)) {
                return true;
            }
            if (PathUtils.isPrefixPath(targetPath, path, true)) {
                if (paths.get(path).isCopied()) {
                    return true;
                }
            }
        }
        return false;
    }

    // Index of the newest entry whose changed paths contain the path or one of its parents.
    @SneakyThrows
    private int findIndex(String path, boolean absolute) {

        ChangedPath te = null;

        // A single entry returns 0 before target is read, so with one entry lookups work before
        // any target is set.
        if (entries.size() == 1) {
            return 0;
        }

        if (absolute) {
            path = PathUtils.joinPath(target.getSvnPath(), path);
        }

        // The empty path, the repository root, maps to the first entry.
        if (path.length() == 0) {
            return 0;
        }

        te = findPathEntry(path);
        // Parents are tried from nearest to farthest. Example: for a/b/c, the lookup tries a/b,
        // then a, and stops when parentOf yields the empty string; the root itself is not looked
        // up.
        if (te == null) {
            String currentPath = PathUtils.parentOf(path);
            do {
                te = findPathEntry(currentPath);
                if (te != null) {
                    break;
                }
                currentPath = PathUtils.parentOf(currentPath);
            } while (currentPath.length() > 0);
        }

        if (te == null) {
            // Before failing, logs each entry from last to first with its revision and every
            // changed path, including any copy source and revision.
            LevelLogger l = Diagnostics.getLogger();
            l.warn("Cannot find path " + path + " among log entries:");
            for (int i = entries.size() - 1; i >= 0; i--) {
                final CommitEntry lr = ((EditorEntry) entries.get(i)).getLogRecord();

                l.warn("r" + lr.getTimestamp());
                final ChangedPathSet p = lr.getOwner();
                for (Iterator p_i = p.getPaths().iterator(); p_i.hasNext();) {
                    final String lrPath = (String) p_i.next();
                    final ChangedPath ce = p.get(lrPath);
                    StringBuilder sb = new StringBuilder();
                    sb.append(ce.getAction());
                    sb.append(' ');
                    sb.append(lrPath);
                    if (ce.hasCopyFrom()) {
                        sb.append(" from ");
                        sb.append(ce.getCopyFromPath());
                        sb.append(':');
                        sb.append(ce.getCopyRevision());
                    }
                    l.warn(sb.toString());
                }
                l.warn("======");
            }

            throw new EditorException(ErrorCode.MAYBE_ISSUE4129, "Cannot find " + path + " among log entries");
        }

        // The matching ChangedPath is mapped back to an entry by comparing its revision with each
        // entry's timestamp.
        return indexOfRevision(te);
    }

    private int indexOfRevision(@NotNull ChangedPath te) {
        // The first entry in list order with an equal timestamp is chosen, and InternalError is
        // thrown when none has one.
        for (int i = 0; i < entries.size(); i++) {
            final EditorEntry pe = (EditorEntry) entries.get(i);
            if (pe.getRevision() == te.getRevision()) {
                return i;
            }
        }

        throw new InternalError("Change with revision " + te.getRevision() + " is not present among the revisions");
    }

    private ChangedPath findPathEntry(String path) {
        // Searches from the last entry to the first, so a path changed in several records resolves
        // to the latest one in the list.
        for (int i = entries.size() - 1; i >= 0; i--) {
            final CommitEntry lr = ((EditorEntry) entries.get(i)).getLogRecord();
            ChangedPath te = lr.getOwner().get(path);
            if (te != null) {
                return te;
            }
        }
        return null;
    }


    @Override
    public void setCallback(SvnPropertyProvider objectFactory) {
        // Stored only; it reaches entries built by later addEntry calls, not existing ones.
        this.callback = objectFactory;
    }

    public void setForce(boolean force) {
        // Sets the reset flag and passes the same value as read-only mode to every existing
        // entry's visitor.
        this.forceUpdate = force;
        for (Iterator it = entries.iterator(); it.hasNext();) {
            final EditorEntry entry = (EditorEntry) it.next();
            entry.getEditor().setReadOnly(force);
        }
    }

    public void relayPatch(@NotNull FetchedCommitListener parentAttributes) {
        // Like the other relay methods, this applies only to entries present now; entries added
        // later do not receive it.
        for (Iterator it = entries.iterator(); it.hasNext();) {
            EditorEntry entry = (EditorEntry) it.next();
            entry.getFileEditor().setResultHandler(parentAttributes);
        }
    }

    public void relayOptions(@NotNull PropertyFilter revisionAttributes) {
        for (Iterator it = entries.iterator(); it.hasNext();) {
            final EditorEntry entry = (EditorEntry) it.next();
            entry.getFileEditor().setChangeFactory(revisionAttributes);
        }
    }

    public void relayEditorOptions(@NotNull LogHandler filter) {
        for (Iterator it = entries.iterator(); it.hasNext();) {
            final EditorEntry entry = (EditorEntry) it.next();
            entry.getFileEditor().setConflictPolicy(filter);
        }
    }

    public void relayCallback(@Nullable KeywordHandler keywordProvider) {
        for (Iterator it = entries.iterator(); it.hasNext();) {
            final EditorEntry entry = (EditorEntry) it.next();
            // A null provider is passed through to each file editor as is.
            entry.getFileEditor().setDelegate(keywordProvider);
        }
    }

    public void relayListener(@Nullable CheckoutMode checksumTableFactory) {
        for (Iterator it = entries.iterator(); it.hasNext();) {
            final EditorEntry entry = (EditorEntry) it.next();
            // A null value is passed through unchanged, as in relayCallback.
            entry.getFileEditor().setTagFactory(checksumTableFactory);
        }
    }

    public void relayPolicy(@NotNull CommitMessageFormatter formatter) {
        for (Iterator it = entries.iterator(); it.hasNext();) {
            final EditorEntry entry = (EditorEntry) it.next();
            // Every current file editor gets the same formatter instance.
            entry.getFileEditor().setMessageBuilder(formatter);
        }
    }
}
