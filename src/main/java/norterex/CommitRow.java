package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit of the outgoing commit list: its log entry, its repository, its line in the list and
 * why it can't be modified, if it can't.
 */
public final class CommitRow extends JournalCommit implements CommitItem, EditableCommit {
    @NotNull
    private final LogEntry entry;
    @NotNull
    private final RepositoryGraph repository;
    @Nullable
    private final String blockReason;
    private final int line;
    private final boolean head;
    @Nullable
    private CommitRow next;
    @Nullable
    private CommitRow parent;
    private final List<CommitRow> children = new ArrayList<>();

    public CommitRow(@NotNull LogEntry entry, @NotNull RepositoryGraph repository, @Nullable String blockReason, int line,
                     boolean head) {
        super(entry.getCommitId());
        this.entry = entry;
        this.repository = repository;
        this.blockReason = blockReason;
        this.line = line;
        this.head = head;
    }

    @NotNull
    public CommitId getCommitId() {
        return entry.getCommitId();
    }

    /** The message and the subject of the commit. */
    @NotNull
    public ControlPair<String, String> getMessage() {
        return new ControlPair<>(entry.getMessage(), entry.getSubject());
    }

    @NotNull
    public RepositoryGraph getRepository() {
        return repository;
    }

    /** The line of the row in the list, counted from 0. */
    public int getLine() {
        return line;
    }

    /** The row is the commit's line; the commit is the item shown there. */
    @NotNull
    @Override
    public JournalNode getNode() {
        return new JournalNode(line, this);
    }

    @Nullable
    public CommitId getParentId() {
        return entry.getParentId();
    }

    /** Makes the row the predecessor of the next one in the list. */
    public void linkTo(@NotNull CommitRow next) {
        this.next = next;
    }

    @Nullable
    public CommitRow getNext() {
        return next;
    }

    void setParent(@Nullable CommitRow parent) {
        this.parent = parent;
    }

    @Nullable
    public CommitRow getParent() {
        return parent;
    }

    void addChild(@NotNull CommitRow child) {
        children.add(child);
    }

    @NotNull
    public List<CommitRow> getChildren() {
        return Collections.unmodifiableList(children);
    }

    @Override
    public boolean isEditable() {
        return blockReason == null;
    }

    @Nullable
    @Override
    public String getModifyBlockReason() {
        return blockReason;
    }

    /** A commit row stands for no file revision. */
    @Nullable
    @Override
    public RevisionInfo getInfo() {
        return null;
    }

    @NotNull
    @Override
    public RepoPath getPath() {
        return repository.resolveKey(RepoPath.ROOT);
    }

    @Override
    public boolean isHead() {
        return head;
    }

    /** The message as the editable text; an outgoing commit carries no additional info. */
    @NotNull
    @Override
    public Pair getMessageParts() {
        return new Pair(entry.getMessage(), null);
    }

    /** The short id that names the commit in messages. */
    @NotNull
    @Override
    public String getDisplayName() {
        return CommitIdFormat.shorten(getCommitId());
    }

    @Override
    public Date getDate() {
        return entry.getDate();
    }

    /** Whether the commit has a second parent. */
    @Override
    public boolean isMerge() {
        return entry.getParentRef() != null;
    }

    @Override
    public boolean isSameCommit(@NotNull EditableCommit other) {
        return getCommitId().equals(other.getCommitId());
    }

    /** Whether the other commit is the first parent of this one. */
    @Override
    public boolean hasParent(@NotNull EditableCommit other) {
        return other.getCommitId().equals(entry.getParentId());
    }

    @Override
    public String toString() {
        return entry.toString();
    }
}
