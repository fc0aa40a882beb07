/*
 * Builds the log and blame graphs for a blame owner, then pushes the results into the owner's
 * graph store and view. generateBlame builds the ref list and records whether tag groups are in
 * use. It then saves the log graph, creates the blame graph and hands it to populateBlame, and
 * only after that attaches commit objects to the first log rows. populateBlame checks for
 * cancellation before it saves anything or updates the view. All state is shared through the
 * owner's graphStore, view, multiLane and ignoreWhitespace fields.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class BlameGraphBuilder implements BlameCallback {
    final BlameOwner owner;
    final ProgressMonitor listener;

    BlameGraphBuilder(final BlameOwner owner, final ProgressMonitor listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void recordCommit(final RepositoryHolder repository) throws OperationFailedException {
        this.owner.graphStore.save(this.owner.repoRef.getClientConfig(), GitRepository.getRepoSettings(repository.getRepository()));
    }

    @Override
    public BlameGraph generateBlame(NodeCache cache, CommitId commit, Map data, BlameRequest params, int firstLine, int lastLine, @NotNull RepositoryHolderSource reader) throws MissingCredentialsException {
        long start = System.currentTimeMillis();
        final ClientConfig clientCfg = this.owner.repoRef.getClientConfig();
        RefListResult result = RefListBuilder.build(cache, commit, this.owner.repoRef, data, null, reader);
        RefListBuilder graph = result.getItems();
        TagGroupConfig tagConfig = result.getTagConfig();
        // Any tag configuration other than the shared empty instance switches the owner to
        // multi-lane layout.
        this.owner.multiLane = tagConfig != TagGroupConfig.empty;
        BlameOwner.LOG.info("Blame generation log graph took " + (System.currentTimeMillis() - start) + "ms");
        this.owner.graphStore.save(clientCfg, graph);

        start = System.currentTimeMillis();
        BlameGraph blame = BlameGraph.create(data, params.getRootInfo(), result.getNodes(), result.getEdges(), result.getColumns());
        BlameOwner.LOG.info("Blame generation blame graph took " + (System.currentTimeMillis() - start) + "ms");
        // This runs before the commit loop below, so the view is updated while the log rows still
        // have no commit objects set.
        this.populateBlame(params, blame, firstLine, lastLine);
        start = System.currentTimeMillis();
        CommitReader source = reader.getHolder().getHeadRef();
        // Caps commit lookups: limit reaches 0 after the 1000th row and the loop breaks, so at
        // most the first 1000 rows get a commit and later rows are left as they are.
        int limit = 1000;
        for (final CommitRefs row : (List<CommitRefs>) graph.getItems()) {
            row.setCommit(source.getCommit(row.getCommitId()));
            limit--;
            if (limit <= 0) {
                break;
            }
        }
        BlameOwner.LOG.info("Blame population log commits took " + (System.currentTimeMillis() - start) + "ms");
        return blame;
    }

    @Override
    public void populateBlame(BlameRequest params, BlameGraph blame, int firstLine, int lastLine) throws MissingCredentialsException {
        // Throws before anything is saved or shown if the monitor reports cancellation.
        MissingCredentialsException.checkCancelled(this.listener);
        this.owner.graphStore.save(params, blame);
        this.owner.view.update(params, blame, firstLine, lastLine, this.owner.ignoreWhitespace, true);
    }

    @Override
    public void showStatus(String status) {
        this.owner.view.showStatus(status);
    }
}
