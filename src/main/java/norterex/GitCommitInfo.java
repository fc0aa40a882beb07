package norterex;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The data of one commit as read from the repository: ids, people, time and message.
 */
public final class GitCommitInfo {
    /** Stands for the author and committer of a commit that could not be read. */
    public static final PersonIdent EMPTY_IDENT = new PersonIdent("", "", 0L, 0);

    @NotNull
    private final CommitId commitId;
    @NotNull
    private final CommitId treeId;
    @NotNull
    private final PersonInfo author;
    @NotNull
    private final PersonInfo committer;
    private final int commitTime;
    @NotNull
    private final String message;
    @Nullable
    private final String metadata;
    @Nullable
    private final CommitSignature signature;
    @NotNull
    private final List<CommitId> parentIds;

    @NotNull
    public static GitCommitInfo create(@NotNull CommitId commitId, @NotNull CommitId treeId, @NotNull PersonIdent author,
                                     @NotNull PersonIdent committer, int commitTime, @NotNull String message,
                                     @Nullable String metadata, @Nullable CommitSignature signature,
                                     @NotNull List<CommitId> parentIds) {
        return new GitCommitInfo(commitId, treeId, PersonInfo.fromPersonIdent(author), PersonInfo.fromPersonIdent(committer),
                commitTime, message, metadata, signature, parentIds);
    }

    /** The committer's name, or null without a commit. */
    @Nullable
    public static String getCommitterName(@Nullable GitCommitInfo info) {
        return info != null ? info.committer.getName() : null;
    }

    private GitCommitInfo(@NotNull CommitId commitId, @NotNull CommitId treeId, @NotNull PersonInfo author,
                        @NotNull PersonInfo committer, int commitTime, @NotNull String message, @Nullable String metadata,
                        @Nullable CommitSignature signature, @NotNull List<CommitId> parentIds) {
        this.commitId = commitId;
        this.treeId = treeId;
        this.author = author;
        this.committer = committer;
        this.commitTime = commitTime;
        this.message = message;
        this.metadata = metadata;
        this.signature = signature;
        this.parentIds = Collections.unmodifiableList(parentIds);
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @NotNull
    public CommitId getId() {
        return commitId;
    }

    @NotNull
    public CommitId getTreeId() {
        return treeId;
    }

    @NotNull
    public List<CommitId> getParentIds() {
        return parentIds;
    }

    @NotNull
    public List<CommitId> getParents() {
        return parentIds;
    }

    public int getParentCount() {
        return parentIds.size();
    }

    /** The first parent, null for a root commit. */
    @Nullable
    public CommitId getParent() {
        return parentIds.isEmpty() ? null : parentIds.get(0);
    }

    @NotNull
    public PersonInfo getAuthor() {
        return author;
    }

    @NotNull
    public PersonInfo getCommitter() {
        return committer;
    }

    @Nullable
    public String getAuthorName() {
        return author.getName();
    }

    @Nullable
    public String getAuthorEmail() {
        return author.getEmail();
    }

    /** When the author made the change. */
    @NotNull
    public Date getDate() {
        return author.getWhen();
    }

    /** The commit time in seconds since the epoch. */
    public int getCommitTime() {
        return commitTime;
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    @NotNull
    public String getFullMessage() {
        return message;
    }

    /** The first line of the message. */
    @NotNull
    public String getSubject() {
        final int end = message.indexOf('\n');
        return (end >= 0 ? message.substring(0, end) : message).trim();
    }

    @NotNull
    public String getSummary() {
        return getSubject();
    }

    /** The message after the first line, without the blank lines that separate it. */
    @NotNull
    public String getBody() {
        final int end = message.indexOf('\n');
        return end >= 0 ? message.substring(end + 1).trim() : "";
    }

    /** The metadata lines parsed off the message, null if there were none. */
    @Nullable
    public String getDetails() {
        return metadata;
    }

    @Nullable
    public CommitSignature getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return commitId + " " + getSubject();
    }
}
