package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit of the log together with the repository it belongs to, as edited by the commit
 * actions (message, author, squash, move).
 */
public class Change implements Target, RebaseTarget, HistoryCommitNode, EditableCommit {
    @NotNull
    private final LogGraphCommit commit;
    @NotNull
    private final FileNode repository;

    public Change(@NotNull LogGraphCommit commit, @NotNull FileNode repository) {
        this.commit = commit;
        this.repository = repository;
    }

    @NotNull
    public LogGraphCommit getRow() {
        return commit;
    }

    @NotNull
    @Override
    public FileNode getRepository() {
        return repository;
    }

    @NotNull
    @Override
    public FileNode getFileNode() {
        return repository;
    }

    @NotNull
    @Override
    public CommitId getCommitId() {
        return commit.getCommitId();
    }

    @NotNull
    @Override
    public CommitId getCommit() {
        return getCommitId();
    }

    @NotNull
    @Override
    public String getMessage() {
        final String message = commit.getMessage();
        return message != null ? message : "";
    }

    /**
     * The first parent, null for a root commit.
     */
    @Nullable
    public CommitId getParentId() {
        final GitCommitInfo info = commit.getInfo();
        if (info == null) {
            return null;
        }
        final List<CommitId> parents = info.getParentIds();
        return parents.isEmpty() ? null : parents.get(0);
    }

    /**
     * The message as the editable text (first); a log commit carries no additional info (second).
     */
    @NotNull
    @Override
    public Pair getMessageParts() {
        return new Pair(getMessage(), null);
    }

    /** The short text that names the commit in messages, e.g. its short id. */
    @NotNull
    @Override
    public String getDisplayName() {
        return LogGraphCommit.toDisplayString(commit);
    }

    @Nullable
    @Override
    public Date getDate() {
        return commit.getDate();
    }

    /** Whether the commit has more than one parent. */
    @Override
    public boolean isMerge() {
        final GitCommitInfo info = commit.getInfo();
        return info != null && info.getParentIds().size() > 1;
    }

    @Override
    public boolean isSameCommit(@NotNull EditableCommit other) {
        return getCommitId().equals(other.getCommitId());
    }

    /** Whether the other commit is the first parent of this one. */
    @Override
    public boolean hasParent(@NotNull EditableCommit other) {
        return other.getCommitId().equals(getParentId());
    }

    @Nullable
    public PersonInfo getAuthor() {
        final GitCommitInfo info = commit.getInfo();
        return info != null ? info.getAuthor() : null;
    }

    /**
     * Whether this is the commit HEAD points to.
     */
    public boolean isLastCommit() {
        return getCommitId().equals(repository.getHeadCommit());
    }

    @NotNull
    @Override
    public FileNode getRoot() {
        return repository;
    }

    /**
     * Ahead (the commit still to send) while no remote branch holds the commit, else pushed; null
     * when the repository cannot be read.
     */
    @Nullable
    @Override
    public PushState getPushState() {
        try (Git git = Git.open(repository.getPath().toFile()); RevWalk walk = new RevWalk(git.getRepository())) {
            final RevCommit commit = walk.parseCommit(ShaUtils.toObjectId(getCommitId()));
            final boolean pushed = walk.isMergedIntoAny(commit, git.getRepository().getRefDatabase().getRefsByPrefix(Constants.R_REMOTES));
            return new PushState(pushed ? Collections.emptyList() : Collections.singletonList(commit), 0, null, null, -1L, false, -1L,
                    new MemoryRebaseState());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A commit of a repository that has been read completely.
     */
    @Override
    public boolean isValid() {
        return commit.getCommitId() != null && repository.getStatus() == RepositoryStatus.VALID;
    }
}
