/*
 * Each instance pairs one commit log record with its own ChangeVisitor and a file editor chain
 * built from the owning RevisionEditor's settings. It also holds a block counter and an enabled
 * flag. RevisionEditor reads these through isBlocked to decide whether this entry receives a
 * fanned-out call. The record's timestamp serves as the entry's revision when RevisionEditor
 * locates entries and when it opens them.
 */
package norterex;

class EditorEntry {
    private ChangeVisitor editor;
    private EntryEditor fileEditor;
    private CommitEntry logRecord;
    /**
     * Nesting depth of block() calls; isBlocked treats any positive value as blocked, so each
     * block must be matched by one unblock before the entry receives calls again.
     */
    private int lockCount;
    /**
     * Cleared by RevisionEditor.addNode for all entries but the one that owns the added node, and
     * set again by openNode.
     */
    private boolean enabled;

    final RevisionEditor owner;

    public EditorEntry(RevisionEditor owner, CommitEntry logRecord) {
        this.owner = owner;
        // The callback is copied from the owner here, so an owner callback set after this entry is
        // built never reaches this visitor.
        this.editor = new ChangeVisitorImpl(owner.objectFactory,
                                             owner.connection,
                                             owner.context,
                                             owner.followCopies,
                                             owner.ignoreExternals,
                                             owner.keepLocal,
                                             owner.showIgnored);
        this.editor.setCallback(owner.callback);
        // The ascending flag chooses both the id selector and the revision editor, pairing
        // ASCENDING with MergeInfoFilter and DESCENDING with PlainRevisionEditor.
        ObjectIdSelector route = owner.ascending
                                         ? ObjectIdSelector.ASCENDING
                                         : ObjectIdSelector.DESCENDING;
        AbstractRevisionEditor revsRoute = owner.ascending
                                                  ? new MergeInfoFilter(this.editor,
                                                                         owner.objectFactory,
                                                                         owner.connection,
                                                                         owner.anchorPath)
                                                  : new PlainRevisionEditor(this.editor,
                                                                             owner.objectFactory,
                                                                             owner.connection,
                                                                             owner.anchorPath);
        // The file editor wraps the same visitor instance that getEditor returns, so path-level
        // calls on the visitor and node-level calls on the file editor act on one shared state.
        this.fileEditor = new BranchFetchEditor(this.editor,
                                                 owner.objectFactory,
                                                 owner.connection,
                                                 route,
                                                 revsRoute,
                                                 owner.fetchDiffs,
                                                 owner.diffOptions, owner.skipMissing);
        fileEditor.setCommitInfo(logRecord);
        this.logRecord = logRecord;
        lockCount = 0;
        enabled = true;
    }

    public long getRevision() {
        // The timestamp is used as the revision number: RevisionEditor compares it with
        // ChangedPath.getRevision to find an entry and passes it to openEntry.
        return logRecord.getTimestamp();
    }

    public CommitEntry getLogRecord() {
        return logRecord;
    }

    public ChangeVisitor getEditor() {
        return editor;
    }

    public EntryEditor getFileEditor() {
        return fileEditor;
    }

    public boolean isBlocked() {
        return lockCount > 0 || !enabled;
    }

    public void block() {
        lockCount++;
    }

    public void unblock() {
        lockCount--;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
