package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The models whose state a repository tab shows: changes, file tree, branches and stashes, with
 * the git-flow settings that group the branches. As the branch tree's decorator it adds the
 * entries of the window's hosting providers (e.g. a fetched pull request), as a log window's
 * branches view does, and it hands the branches view the branch snapshot a repository's model
 * entry holds.
 */
public final class StateSource extends RefDecoratorBase implements RepoProvider {

    private final ChangesStateModel changes;
    private final FileTreeModel tree;
    private final BranchesModel branches;
    private final StashesModel stashes;
    private final FlowConfig flow;
    @Nullable
    private volatile ProviderView hosting;
    @Nullable
    private volatile ClientEnvironmentFactory environments;

    public StateSource(@NotNull ChangesStateModel changes, @NotNull FileTreeModel tree, @NotNull BranchesModel branches, @NotNull StashesModel stashes,
                       @NotNull FlowConfig flow) {
        this.changes = changes;
        this.tree = tree;
        this.branches = branches;
        this.stashes = stashes;
        this.flow = flow;
    }

    @NotNull
    public ChangesStateModel getChanges() {
        return changes;
    }

    @NotNull
    public FileTreeModel getTree() {
        return tree;
    }

    @NotNull
    public BranchesModel getBranches() {
        return branches;
    }

    @NotNull
    public StashesModel getStashes() {
        return stashes;
    }

    @NotNull
    public FlowConfig getFlow() {
        return flow;
    }

    /**
     * The window's hosting providers, and the environments the repositories are read in for them.
     */
    public void setHosting(@NotNull ProviderView hosting, @NotNull ClientEnvironmentFactory environments) {
        this.environments = environments;
        this.hosting = hosting;
    }

    /**
     * A repository read again is read by the hosting providers too (its fetched pull requests), as
     * a log window's load hands it to them.
     */
    @Override
    public boolean prepare(@NotNull RepositoryConfig config, @NotNull LocalGitRepository repository) {
        final ProviderView hosting = this.hosting;
        if (hosting == null) {
            return false;
        }
        final ClientConfig root = new ClientConfig(repository.getDirectory());
        try (RepositoryClientEnvironment environment = environments.createClientEnvironment(root)) {
            final ReviewContext log = ReviewContext.create(root, true, FileModeInfo.DEFAULT, NodeSettings.DEFAULT, RepoPath.ROOT, null, false, environment,
                    new LogOptions(null, false, null), NodeOptions.DEFAULT, StatLogger.NONE, ProgressMonitor.NONE);
            return hosting.acceptEvent(log.getDiffContext(), environment.getRepositoryHandle(), false, true);
        } catch (OperationFailedException e) {
            AppLoggers.getLogger("norterex.model").warn(e.getMessage(), e);
            return false;
        }
    }

    @Override
    @NotNull
    public List contributeItems(@NotNull RootedRepository repository, @NotNull Set tracked, @NotNull RefDatabase refDatabase, @NotNull Set heads) {
        final ProviderView hosting = this.hosting;
        return hosting != null ? hosting.contributeItems(repository, tracked, refDatabase, heads) : Collections.emptyList();
    }

    @Override
    public void contributeItems(@NotNull RootedRepository repository, @NotNull List children, @NotNull RefGroupMap groups) {
        final ProviderView hosting = this.hosting;
        if (hosting != null) {
            hosting.contributeItems(repository, children, groups);
        }
    }

    /**
     * Hands over the snapshot the node's model entry is waiting to show, if there is one, with the
     * hosting providers' entries in place of the refs they show themselves (refs/pulls/).
     */
    @Override
    public void loadSnapshot(@NotNull ModelNode node, @NotNull java.util.function.Consumer<BranchSnapshot> listener) {
        final ModelEntry entry = ModelEntry.find(node);
        final BranchSnapshot pending = entry != null ? entry.getPending() : null;
        if (pending == null) {
            return;
        }
        final Set<GitRef> refs = new HashSet<>();
        for (Object branch : pending.getBranches()) {
            refs.add(((GitBranchNode) branch).getRef());
        }
        final RepositoryFacade facade = node.getRepositoryFacade();
        final List items = contributeItems(node, refs, facade != null ? facade.getRefStore() : RefDatabase.empty(), Collections.emptySet());
        final List<Object> branches = new ArrayList<>();
        for (Object branch : pending.getBranches()) {
            if (refs.contains(((GitBranchNode) branch).getRef())) {
                branches.add(branch);
            }
        }
        listener.accept(new BranchSnapshot(node, branches, pending.getCommits(), pending.getRemoteBranches(), pending.getTags(), items,
                pending.getGraph(), pending.getUpstream(), pending.getOptions(), pending.getStatus(), pending.getOnDone()));
    }
}
