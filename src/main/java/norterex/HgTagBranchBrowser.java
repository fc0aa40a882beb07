/*
 * Background job that reads an Hg repository's bookmarks, named branches with their heads, tags
 * and shelves, and turns them into display items. Commit ids from all three ref sources are
 * collected first, so CommitInfoLoader fetches their log entries in a single call. Bookmarks,
 * remote heads and tags with no log entry are logged and dropped. The finished RefSnapshot is
 * posted to the RefGraph through ResourceManager.runLater, and failures reach the RepoSettings
 * consumer as an error-dialog Result.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class HgTagBranchBrowser implements RefListFilter {

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.hg.branch");

    private final RootedRepository repository;
    private final RepositoryProvider sessionFactory;
    private final RepoSettings consumer;
    private final RefGraph callback;

    public HgTagBranchBrowser(
        @NotNull RootedRepository repository,
        @NotNull RepositoryProvider sessionFactory,
        @NotNull RepoSettings consumer,
        @NotNull RefGraph callback
    ) {
        this.repository = repository;
        this.sessionFactory = sessionFactory;
        this.consumer = consumer;
        this.callback = callback;
    }

    @Override
    public String getName() {
        return "Hg-Tag-Branch-Browser";
    }

    @Override
    public void run(@NotNull ProgressMonitor monitor) {
        try {
            // loadTagsAndBranches returns null, so on success nothing goes to the consumer; the
            // data reaches the graph through the callback instead.
            Result result = loadTagsAndBranches();
            if (result != null) {
                consumer.handle(result);
            }
        } catch (GitException cancelled) {
            // GitException is handled as cancellation: it is logged, and no dialog is shown.
            AbstractJob.LOG.warn("Operation cancelled.");
            AbstractJob.LOG.debug(cancelled.getMessage(), cancelled);
        } catch (OperationFailedException exception) {
            AbstractJob.LOG.error(exception.getMessage(), exception);
            // The dialog is wrapped in a Result that the consumer runs later with a parent
            // component.
            consumer.handle(parent -> ErrorDialogs.showError(exception, false, parent));
        }
    }

    @Nullable
    private Result loadTagsAndBranches() throws OperationFailedException {
        List items = new ArrayList();
        ArrayList shelveItems = new ArrayList();
        RepositorySession session = sessionFactory.openSession(repository);
        // A snapshot over the same lists exists before loading starts, so finally always has one
        // to post, even for an invalid repository or when loading throws.
        RefSnapshot snapshot = new RefSnapshot(repository, items, shelveItems);
        try {
            LocalHgRepository repo = session.getRepository();
            if (repo.isValid()) {
                CommitId headId = repo.getWorkingParent();
                BookmarkRequest currentBranch = repo.getCurrentBranch();
                DirState dirState = repo.getDirState();
                BookmarkRequest headBranch = dirState.getActiveBookmark();
                // Commit ids from bookmarks, branch heads and tags share one set, so an id used by
                // several refs is loaded only once.
                Set ids = new HashSet();

                for (Bookmark bookmark : (List<Bookmark>) dirState.getBookmarks()) {
                    CommitId commitId = bookmark.getCommit();
                    // A bookmark without a commit adds no id; the next loop then finds no log
                    // entry for it and logs it.
                    if (commitId != null) {
                        ids.add(commitId);
                    }
                }

                for (BranchInfo branch : (List<BranchInfo>) dirState.getNamedBranches()) {
                    for (BranchHead head : (List<BranchHead>) branch.getHeads()) {
                        ids.add(head.getCommitId());
                    }
                }

                for (TagEntry tag : (List<TagEntry>) dirState.getTags()) {
                    ids.add(tag.getCommitId());
                }

                Map commitInfos = CommitInfoLoader.load(repo, ids);
                boolean hasCurrent = false;

                for (Bookmark bookmark : (List<Bookmark>) dirState.getBookmarks()) {
                    CommitId commitId = bookmark.getCommit();
                    LogEntry info = commitId != null ? (LogEntry) commitInfos.get(commitId) : null;
                    if (info == null) {
                        LOG.warn("No commit info found for bookmark " + commitId + ".");
                    } else {
                        // Any current bookmark sets hasCurrent, which is already final before the
                        // branch loop and stops branch nodes from being marked with the active
                        // commit.
                        boolean isCurrent = Objects.equals(bookmark.getName(), headBranch);
                        hasCurrent |= isCurrent;
                        items.add(new BookmarkItem(bookmark, isCurrent, info));
                    }
                }

                for (BranchInfo branch : (List<BranchInfo>) dirState.getNamedBranches()) {
                    List heads = branch.getHeads();
                    BranchHead head = null;
                    CommitId activeId = null;
                    Integer position = null;

                    for (BranchHead candidate : (List<BranchHead>) heads) {
                        CommitId id = candidate.getCommitId();
                        boolean isActive = Objects.equals(id, headId);
                        // Each remote head becomes its own item, while local heads are reduced to
                        // the highest-revision head and to the head that matches the working
                        // parent, if any.
                        if (candidate.isRemote()) {
                            LogEntry info = (LogEntry) commitInfos.get(id);
                            if (info == null) {
                                LOG.warn("No commit info found for branch head " + id + ".");
                            } else {
                                items.add(new RemoteBranchNode(branch.getName(), candidate, isActive, info));
                            }
                        } else {
                            if (isActive) {
                                activeId = id;
                                position = candidate.getRevision();
                            }

                            // Local heads at revisions 3, 7 and 5 leave the head at revision 7;
                            // when two revisions are equal, the first one seen is kept.
                            if (head == null || candidate.getRevision() > head.getRevision()) {
                                head = candidate;
                            }
                        }
                    }

                    // Hidden branches have already added their remote head items above, but they
                    // get no branch node.
                    if (!branch.isHidden()) {
                        LogEntry info;
                        if (head != null) {
                            info = (LogEntry) commitInfos.get(head.getCommitId());
                            // A missing log entry is only logged here, and the branch node is
                            // still added with null info, unlike bookmarks and tags, which are
                            // dropped.
                            if (info == null) {
                                LOG.warn("No commit info found for branch head " + head.getCommitId() + ".");
                            }
                        } else {
                            info = null;
                        }

                        // The active commit and its revision go to the node only when no bookmark
                        // is current; with an active bookmark, no branch node carries them.
                        items.add(new BranchNode(branch, Objects.equals(branch.getName(), currentBranch), !hasCurrent ? activeId : null, !hasCurrent ? position : null, info));
                    }
                }

                for (TagEntry tag : (List<TagEntry>) dirState.getTags()) {
                    LogEntry info = (LogEntry) commitInfos.get(tag.getCommitId());
                    if (info == null) {
                        LOG.warn("No commit info found for tag " + tag + ", commit " + tag.getCommitId());
                    } else {
                        items.add(new TagItem(tag, info));
                    }
                }

                // Shelves are listed only when the repository supports the shelve operation;
                // otherwise shelveItems stays empty.
                if (FeatureSupport.of(repo).supports(HistoryOperation.SHELVE)) {
                    // The negated comparison of modified times orders items in descending order,
                    // so a shelf modified at 200 is placed before one modified at 100.
                    for (Shelf shelve : (List<Shelf>) session.getShelves().listShelves()) {
                        // newest shelves first
                        CollectionUtils.insertSorted(
                            shelveItems,
                            new ShelfItem(shelve),
                            (Comparator<ShelfItem>) (first, second) -> -Comparators.compare(first.getShelf().getModifiedTime(), second.getShelf().getModifiedTime()),
                            false
                        );
                    }
                }

                // Replaces the placeholder snapshot once every list has been filled.
                snapshot = new RefSnapshot(repository, items, shelveItems);
            }
        } finally {
            session.close();
            final RefSnapshot finalSnapshot = snapshot;
            // The refresh is posted to run later instead of being called here, and the final local
            // lets the lambda capture whichever snapshot was current.
            ResourceManager.runLater(() -> callback.refreshWith(finalSnapshot), callback);
        }

        return null;
    }
}
