package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the branch snapshot a repository tab's Branches view shows for a node: its refs (local
 * and remote branches, tags) with what the graph and the ref snapshot know of them, its remotes
 * and its stashes.
 */
final class BranchSnapshots {

    private BranchSnapshots() {
    }

    @NotNull
    static BranchSnapshot create(@NotNull ModelNode node, @NotNull GitRepository repository, @NotNull CommitGraphView graph,
                                 @NotNull RefStatusSnapshot info, @NotNull TagGroupConfig options) {
        final RepositoryFacade facade = node.getRepositoryFacade();
        final RepositoryConfig config = node.getRepositoryConfig();
        final List<GitBranchNode> branches = new ArrayList<>();
        final CommitReader reader = repository.newDefaultWalk();
        final List<StashData> stashes = new ArrayList<>();
        try {
            for (GitRef ref : facade.getRefNames()) {
                // HEAD is shown through its branch; the stash ref through its stashes.
                final CommitId commit = ref.isHead() || GitRef.STASH.equals(ref) ? null : graph.commitOf(ref);
                if (commit == null) {
                    continue;
                }
                // As the log window's branches view: the upstream the configuration names, tracked
                // while it is among the refs, and the commits ahead of and behind it.
                final RefInfo entry = ref.isBranch() ? config.findEntry(ref) : null;
                final GitRef upstream = entry instanceof BranchEntry ? ((BranchEntry) entry).getTrackedRef() : null;
                final CommitId tracked = upstream != null ? graph.commitOf(upstream) : null;
                final GitBranchNode branch = new GitBranchNode(new ObjectRefPair(commit, ref), reader.getCommit(commit), upstream,
                        upstream != null ? new BranchDetails(commit, ref, tracked != null ? upstream : null, null, 0, 0, null, tracked) : null,
                        null, ref.equals(facade.getCurrentRef()), false, true, graph.statusOf(commit), info.getComparison(ref));
                if (tracked != null) {
                    final List<CommitId> ahead = new ArrayList<>();
                    final List<CommitId> behind = new ArrayList<>();
                    CommitWalker.collectDivergence(commit, tracked, ahead, behind, graph);
                    branch.setCounts(ahead.size(), behind.size());
                }
                branches.add(branch);
            }
            stashes.addAll(stashesOf(repository.getRepository()));
        } catch (GitAPIException | IOException e) {
            // Like a failed path scan, a failed stash listing leaves the stashes out.
            AppLoggers.getLogger("norterex.model").warn(e.getMessage(), e);
        } finally {
            reader.close();
        }
        return new BranchSnapshot(node, branches, Collections.emptyList(), RemoteSupport.findRemotes(config, false), stashes,
                Collections.emptyList(), config, info.getRemoteConfig(), options, BranchStatus.NONE, null);
    }

    /**
     * The stashes of the repository, newest first.
     */
    @NotNull
    static List<StashData> stashesOf(@NotNull org.eclipse.jgit.lib.Repository repository) throws GitAPIException, IOException {
        final List<StashData> stashes = new ArrayList<>();
        int index = 0;
        for (RevCommit stash : Git.wrap(repository).stashList().call()) {
            // A stash's message is the comment of its reflog entry, which Rename Stash sets.
            final String comment = repository.getRefDatabase().getReflogReader(Constants.R_STASH).getReverseEntry(index).getComment();
            stashes.add(new StashData(stashEntry("stash@{" + index++ + "}", stash, comment)));
        }
        return stashes;
    }

    @NotNull
    private static StashEntry stashEntry(@NotNull String name, @NotNull RevCommit commit, @NotNull String comment) {
        final GitCommitInfo commitInfo = CommitReader.createCommit(commit, CommitMessageParser.DEFAULT);
        return new StashEntry() {
            @Override
            public @NotNull String getName() {
                return name;
            }

            @Override
            public @NotNull CommitId getCommitId() {
                return commitInfo.getCommitId();
            }

            @Override
            public @Nullable String getMessage() {
                return comment;
            }

            @Override
            public @NotNull GitCommitInfo getCommitInfo() {
                return commitInfo;
            }
        };
    }
}
