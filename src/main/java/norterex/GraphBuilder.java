package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the commit graph of a Mercurial branch cache: walks the revisions from the log's tip
 * downwards and keeps those reachable from the included refs and not from the excluded ones (and,
 * for a file or directory, changing it), until the limit is reached.
 */
final class GraphBuilder {

    /** Every so many commits the graph built so far is offered to the callback. */
    private static final int INTERIM_STEP = 500;

    private GraphBuilder() {
    }

    @NotNull
    static CommitList build(@NotNull ClientConfig locator, @NotNull RepoPath path, @Nullable CommitId headCommit,
                            @NotNull RefSet refs, @NotNull LogSpec logSpec, @Nullable CommitMatcher matcher,
                            @NotNull LimitCondition limit, @NotNull LocalHgRepository repo, boolean includeHead,
                            @NotNull GraphVisitor callback, @NotNull ProgressDisplay options,
                            @NotNull ProgressMonitor monitor) throws OperationFailedException {
        final DirState refState = repo.getDirState();
        // Without a given head commit, HEAD is the parent of the working directory.
        final CommitId head = headCommit != null ? headCommit : repo.getWorkingParent();
        final Set<CommitId> wanted = resolve(refs.getIncluded(), refState, head);
        final Set<Object> excludedRefs = new HashSet<>(refs.getExcluded());
        if (includeHead && head != null) {
            // the working directory's parent stays in the graph even though HEAD is excluded
            excludedRefs.remove(BookmarkRequest.HEAD);
            wanted.add(head);
        }
        final Set<CommitId> unwanted = resolve(excludedRefs, refState, head);

        final List<GraphRef> nodes = new ArrayList<>();
        // The nodes built so far by the parent revisions they wait for.
        final Map<CommitId, List<GraphRef>> children = new HashMap<>();
        final CommitId tip = logSpec.getTip();
        // The log of a file or directory lists only the revisions that change it (as hg log PATH).
        final Set<CommitId> changing = path.isRoot() ? null : new HashSet<>();
        if (changing != null) {
            for (LogEntry entry : RevisionResolver.log(repo.getSession(), "file('" + RevisionResolver.quote("path:" + path.getNativePath()) + "')")) {
                changing.add(entry.getCommitId());
            }
        }
        int maxCount = Integer.MAX_VALUE;

        if (tip != null) {
            final int top = repo.getRevisionNumber(tip);
            for (int rev = top; rev >= 0 && !wanted.isEmpty() && !monitor.isCancelled(); rev--) {
                options.setProgress(top - rev, top + 1);

                final LogEntry entry = repo.getRevision(rev);
                final CommitId id = entry.getCommitId();
                final List<CommitId> parents = parentsOf(entry);

                if (unwanted.remove(id)) {
                    unwanted.addAll(parents);
                    wanted.remove(id);
                    continue;
                }
                if (!wanted.remove(id)) {
                    continue;
                }

                final GraphRef node = GraphRef.ofCommit(id, parents.isEmpty());
                node.setInfo(HgChangeset.fromRecord(path, entry));
                // linked whether shown or not, so a parent or child filtered out still has its link
                for (GraphRef child : children.getOrDefault(id, Collections.emptyList())) {
                    child.addParent(node);
                }
                for (CommitId parent : parents) {
                    children.computeIfAbsent(parent, key -> new ArrayList<>()).add(node);
                }
                if ((changing == null || changing.contains(id)) && (matcher == null || matcher.doesMatch(node, repo, monitor))) {
                    if (limit.isLimitReached(id, rev)) {
                        break;
                    }

                    // The parents are known from the node's log entry; a row's tree children are
                    // the extra nodes shown below it, which a plain commit has none of.
                    nodes.add(node);
                    maxCount = rev;

                    if (nodes.size() % INTERIM_STEP == 0) {
                        final List<GraphRef> built = new ArrayList<>(nodes);
                        final int count = maxCount;
                        callback.accept(built.size(), () -> createList(locator, built, count));
                    }
                }
                wanted.addAll(parents);
            }
        }

        return createList(locator, nodes, maxCount);
    }

    @NotNull
    private static CommitList createList(@NotNull ClientConfig locator, @NotNull List<GraphRef> nodes, int maxCount) {
        final CommitList list = new CommitList(locator, nodes, Collections.emptySet(), maxCount, true, false, true);
        list.refresh(RevisionFilter.create(), ChangeFilter.create(), false);
        return list;
    }

    @NotNull
    private static List<CommitId> parentsOf(@NotNull LogEntry entry) {
        final List<CommitId> parents = new ArrayList<>(2);
        if (entry.getParentId() != null) {
            parents.add(entry.getParentId());
        }
        if (entry.getParentRef() != null) {
            parents.add(entry.getParentRef());
        }
        return parents;
    }

    /**
     * The commits the refs stand for: commit ids as they are, branches by their heads, bookmarks and
     * tags by their commit and HEAD by the working directory's parent.
     */
    @NotNull
    private static Set<CommitId> resolve(@NotNull Collection<?> refs, @NotNull DirState refState, @Nullable CommitId headCommit) {
        final Set<CommitId> commits = new HashSet<>();
        for (Object ref : refs) {
            if (ref instanceof CommitId) {
                commits.add((CommitId) ref);
            } else if (ref instanceof BranchHeadRef) {
                commits.add(((BranchHeadRef) ref).getParent());
            } else if (ref instanceof BranchRef) {
                addBranchHeads(((BranchRef) ref).getBranch(), refState, commits);
            } else if (ref instanceof BookmarkRef) {
                addBookmark(((BookmarkRef) ref).getBookmark(), refState, commits);
            } else if (BookmarkRequest.HEAD.equals(ref) || SpecialNode.HEAD.equals(ref)) {
                if (headCommit != null) {
                    commits.add(headCommit);
                }
            } else if (ref instanceof BookmarkRequest) {
                final BookmarkRequest name = (BookmarkRequest) ref;
                if (!addBookmark(name, refState, commits) && !addBranchHeads(name, refState, commits)) {
                    for (TagEntry tag : (List<TagEntry>) refState.getTags()) {
                        if (tag.getName().equals(name)) {
                            commits.add(tag.getCommitId());
                        }
                    }
                }
            }
        }
        return commits;
    }

    private static boolean addBranchHeads(@NotNull BookmarkRequest branch, @NotNull DirState refState, @NotNull Set<CommitId> commits) {
        for (BranchEntry entry : (List<BranchEntry>) refState.getBranches()) {
            if (branch.equals(entry.getRevision())) {
                for (BranchHead head : (List<BranchHead>) entry.getHeads()) {
                    commits.add(head.getCommit());
                }
                return true;
            }
        }
        return false;
    }

    private static boolean addBookmark(@NotNull BookmarkRequest bookmark, @NotNull DirState refState, @NotNull Set<CommitId> commits) {
        for (BookmarkState state : (List<BookmarkState>) refState.getBookmarks()) {
            if (bookmark.equals(state.getName()) && state.getCommit() != null) {
                commits.add(state.getCommit());
                return true;
            }
        }
        return false;
    }
}
