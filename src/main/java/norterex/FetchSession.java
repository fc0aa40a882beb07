package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The history of a commit as far as git-svn sees it: the local commits on its first-parent line
 * down to the latest commit fetched from SVN, and the remote and branch that commit came from.
 * The history is walked on first use, or by fetch().
 */
public final class FetchSession {
    @NotNull
    private final GitSvnRepository repository;
    @NotNull
    private final GitObjectId head;

    private boolean fetched;
    /** Local commits, newest first. */
    private final List<RevCommit> localCommits = new ArrayList<>();
    @Nullable
    private RevCommit latestCommit;
    @Nullable
    private SvnCommitMetadata metadata;
    @Nullable
    private LocationEntry location;

    FetchSession(@NotNull GitSvnRepository repository, @NotNull GitObjectId head) {
        this.repository = repository;
        this.head = head;
    }

    /** Walks the first-parent history from the head until a commit with SVN metadata. */
    public void fetch() {
        if (fetched) {
            return;
        }
        final RepositoryView view = repository.getRepositoryView();
        GitObjectId id = head;
        while (id != null) {
            final RevCommit commit = repository.getCommit(id);
            final SvnCommitMetadata data = view.findMetadata(id);
            if (data != null) {
                latestCommit = commit;
                metadata = data;
                location = repository.findRemoteBySelector(data);
                break;
            }
            localCommits.add(commit);
            id = commit.getParentCount() > 0 ? GitObjectId.fromObjectId(commit.getParent(0)) : null;
        }
        fetched = true;
    }

    /** Forgets the walked history, so the next use walks it again. */
    public void reset() {
        fetched = false;
        localCommits.clear();
        latestCommit = null;
        metadata = null;
        location = null;
    }

    /** The local commits, newest first. */
    @NotNull
    public CommitIterator commitIterator() {
        fetch();
        final Iterator<RevCommit> commits = new ArrayList<>(localCommits).iterator();
        return new CommitIterator() {
            @Override
            public boolean hasNext() {
                return commits.hasNext();
            }

            @Override
            public Object next() {
                return commits.next();
            }
        };
    }

    public int getLocalCommitCount() {
        fetch();
        return localCommits.size();
    }

    /** Whether no commit of the history was fetched from SVN. */
    public boolean isAllLocal() {
        fetch();
        return latestCommit == null;
    }

    /** The latest commit fetched from SVN, null if all commits are local. */
    @Nullable
    public RevCommit getLatestCommit() {
        fetch();
        return latestCommit;
    }

    @Nullable
    public ObjectId getHeadId() {
        final RevCommit commit = getLatestCommit();
        return commit != null ? commit.getId() : null;
    }

    /** The SVN revision of the latest fetched commit, -1 if all commits are local. */
    public long getLatestRevision() {
        fetch();
        return metadata != null ? metadata.getRevision() : -1;
    }

    /** The SVN URL the latest fetched commit came from. */
    @Nullable
    public RepositoryUrl getRemoteUrl() {
        fetch();
        return metadata != null ? metadata.getRootUrl() : null;
    }

    /** The svn-remote that the latest fetched commit belongs to, null if none matches. */
    @Nullable
    public SvnRemoteSettings getSettings() {
        fetch();
        return location != null ? location.getSettings() : null;
    }

    @Nullable
    public SvnRemoteSettings getRemoteSettings() {
        return getSettings();
    }

    /** The branch of the remote that the latest fetched commit belongs to. */
    @Nullable
    public BranchBinding getBinding() {
        fetch();
        return location != null ? location.getBinding() : null;
    }
}
