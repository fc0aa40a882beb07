/*
 * Refreshes the model's tree of repository nodes and keeps, per repository key, a ModelEntry built
 * from that repository's commit graph and refs. refreshLocal walks the requested paths through
 * refreshNodes, which refreshes each repository's status inside refreshModel and then rebuilds its
 * entry with updateEntry; a submodule change widens this to a full pass and can force index
 * refreshes. refresh redoes only the root through a client environment. The entries map is read
 * and written by several methods, and each of them locks the map around every access.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepoModel extends RefreshableRepositoryModel implements PathKey
{
	private static final AppLogger LOG;

	static
	{
		LOG=AppLoggers.getLogger("norterex.model");
	}

	@NotNull
	private final DirectoryProvider pathLocker;
	@NotNull
	private final com.miratra.git.core.executable.GitExecutableProvider executable;
	@NotNull
	private final ParentRepo scheduler;
	@NotNull
	private final IndexPreparer preparer;
	@NotNull
	private final IndexStore indexStore;
	/**
	 * Passed unchanged to every NodeStatusRefresh this model creates.
	 */
	private final boolean useIndex;
	/**
	 * Shared by every NodeStatusRefresh this model creates; this class never reads it itself.
	 */
	private final Map nodeSnapshots;
	/**
	 * Maps a node's RepoPath key to its latest ModelEntry; hold synchronized (entries) for every
	 * read and write.
	 */
	private final Map entries;

	/**
	 * A null argument fails here with IllegalArgumentException; the constructor repeats the same
	 * checks under codes 6 to 11.
	 */
	public static RepoModel create(@NotNull ClientConfig config, @NotNull DirectoryProvider pathLocker, @NotNull com.miratra.git.core.executable.GitExecutableProvider executable
		, @NotNull ParentRepo scheduler, @NotNull IndexPreparer preparer, @NotNull IndexStore indexStore, boolean useIndex)
	{
		if (config == null)
		{
			reportNull(0);
		}
		if (pathLocker == null)
		{
			reportNull(1);
		}
		if (executable == null)
		{
			reportNull(2);
		}
		if (scheduler == null)
		{
			reportNull(3);
		}
		if (preparer == null)
		{
			reportNull(4);
		}
		if (indexStore == null)
		{
			reportNull(5);
		}
		return new RepoModel(config, pathLocker, executable, scheduler, preparer, indexStore, useIndex);
	}

	private RepoModel(@NotNull ClientConfig config, @NotNull DirectoryProvider pathLocker, @NotNull com.miratra.git.core.executable.GitExecutableProvider executable, @NotNull ParentRepo scheduler
		, @NotNull IndexPreparer preparer, @NotNull IndexStore indexStore, boolean useIndex)
	{
		// Java requires the super call first, so config reaches the superclass before its own null
		// check runs.
		super(config, ScanUtils.DEFAULT_MODE);
		if (config == null)
		{
			reportNull(6);
		}
		if (pathLocker == null)
		{
			reportNull(7);
		}
		if (executable == null)
		{
			reportNull(8);
		}
		if (scheduler == null)
		{
			reportNull(9);
		}
		if (preparer == null)
		{
			reportNull(10);
		}
		if (indexStore == null)
		{
			reportNull(11);
		}
		this.pathLocker=pathLocker;
		this.executable=executable;
		this.scheduler=scheduler;
		this.preparer=preparer;
		this.indexStore=indexStore;
		this.useIndex=useIndex;
		nodeSnapshots=new HashMap();
		entries=new HashMap();
	}

	public FileFilters getGitExecutable()
	{
		return executable.getGitExecutable().getConfig();
	}

	public void refresh(ClientEnvironmentFactory environmentFactory)
	{
		// createState reuses this root state if it is loaded and keyed ROOT, otherwise makes a
		// fresh unloaded one tagged with the next generation.
		ModelState state=(ModelState)getTree().findNode(RepoPath.ROOT);
		ModelState derived=createState(RepoPath.ROOT, getGitExecutable(), state, null, this, nextGeneration());
		ModelNode node;

		// The entry is rebuilt while the environment, and so its repository handle, is still open;
		// the tree node gets the new node only after the environment is closed.
		try (RepositoryClientEnvironment env=environmentFactory.createClientEnvironment((ModelNode)derived.getNode()))
		{
			node=ModelNode.derive((ModelNode)derived.getNode(), env);
			// Only a VALID root gets its entry rebuilt, but the tree node takes the new node in
			// every case.
			if (node.getStatus() == RepositoryStatus.VALID)
			{
				updateEntry(node, env.getRepositoryHandle());
			}
		}

		derived.getTreeNode().setEntry(node);
	}

	public void refreshLocal(@NotNull Collection paths, @NotNull ScanSettings settings, @NotNull ProgressReporter reporter, @Nullable
		ClientEnvironmentFactory environmentFactory)
	{
		if (paths == null)
		{
			reportNull(12);
		}
		if (settings == null)
		{
			reportNull(13);
		}
		if (reporter == null)
		{
			reportNull(14);
		}
		LOG.info("Local refresh started for " + getPath() + " " + paths);
		// Filled by the NodeStatusRefresh tasks of both passes; its paths get the forced index
		// refreshes below.
		Set invalid=new HashSet();
		// A one-element array so the lambda in refreshNodes can set it; it becomes true once any
		// task reports a change.
		boolean[] structureChanged=new boolean[]
		{
			false
		};
		refreshNodes(paths, settings, reporter, invalid, false, structureChanged);
		ChangeKind kind;

		// forceRefresh is true only when the request marks the root itself as a submodule change,
		// the same request the second pass below makes.
		kind=PathSpec.of(paths).kindOf(RepoPath.ROOT);
		boolean forceRefresh=kind == ChangeKind.SUBMODULE;
		// A structure change under any other request triggers exactly one full pass with forceAll
		// set; a request that already was the root submodule refresh is not repeated.
		if (structureChanged[0] && !forceRefresh)
		{
			LOG.warn("Submodules have changed; refreshing everything");
			refreshNodes(Collections.singleton(new PathChange(RepoPath.ROOT, ChangeKind.SUBMODULE)), settings, reporter, invalid, true, structureChanged);
		}

		// e.g. two invalid paths give two index refreshes and then one Delays.pause(0.5); an empty
		// set gives neither refresh nor pause.
		if ((forceRefresh) && (environmentFactory != null))
		{
			boolean pause=false;
			for (Iterator it=invalid.iterator(); it.hasNext();)
			{
				RepoPath path=(RepoPath)it.next();
				forceIndexRefresh(environmentFactory, path);
				pause=true;
			}
			if (pause)
			{
				Delays.pause(0.5);
			}
		}
	}

	@Nullable
	public ModelEntry getEntry(@NotNull ModelNode node)
	{
		if (node == null)
		{
			reportNull(15);
		}
		ModelEntry entry;
		synchronized (entries)
		{
			entry=(ModelEntry)entries.get(node.getKey());
		}
		return entry;
	}

	/**
	 * The details of the repository node of the key: its root, the state of its working tree and
	 * index, and how its branch stands against the tracked one; null while the model has no such
	 * node.
	 */
	@Nullable
	public RepositoryDetails getDetails(@NotNull RepoPath key)
	{
		ModelState state=(ModelState)getTree().findNode(key);
		if (state == null)
		{
			return null;
		}
		ModelEntry entry;
		synchronized (entries)
		{
			entry=(ModelEntry)entries.get(key);
		}
		// TrackingSync gets null when the key has a tree node but no entry yet, such as before its
		// first updateEntry or after a refresh whose repository was not valid.
		return new RepositoryDetails((RepoRoot)state.getNode(), state.getWorkTreeState(), state.getIndexState(),
			TrackingSync.of(entry != null ? entry.getTree() : null));
	}

	/**
	 * The repository node of every key the model currently holds: the keys are the entries of the
	 * repository roots of its tree, as the last refresh installed them.
	 */
	@NotNull
	public List<ModelNode> getNodes()
	{
		// A new list on each call, holding getKeys' keys cast to ModelNode, so callers may change
		// it freely.
		List<ModelNode> nodes=new ArrayList<>();
		for (Object key : getKeys())
		{
			nodes.add((ModelNode)key);
		}
		return nodes;
	}

	/**
	 * Runs one tree refresh inside refreshModel, visiting repositories breadth first from the
	 * root: a path taken from the queue is skipped unless shouldVisit accepts it and the matcher
	 * has specs for it; otherwise a NodeStatusRefresh refreshes its state and updateEntry rebuilds
	 * its entry. Afterwards the root node and the tree counts go to the scheduler.
	 */
	private void refreshNodes(@NotNull Collection paths, @NotNull ScanSettings settings, @NotNull ProgressReporter reporter, Set invalid, boolean forceAll
		, boolean[] structureChanged)
	{
		if (paths == null)
		{
			reportNull(16);
		}
		if (settings == null)
		{
			reportNull(17);
		}
		if (reporter == null)
		{
			reportNull(18);
		}
		refreshModel((lock, t, revision) ->
		{
			try
			{
				ProgressTracker tracker=t;
				try
				{
					PathMatcher matcher=new PathMatcher(paths, true);
					List pending=new ArrayList();
					// Only the root is queued at first; deeper repositories join the queue only
					// when the submodule flag is set after a node is done.
					pending.add(RepoPath.ROOT);
					FileFilters filter=executable.getGitExecutable().getConfig();
					while (!pending.isEmpty())
					{
						RepoPath path=(RepoPath)pending.remove(0);
						if (!shouldVisit(path, tracker))
							continue;

						Set specs=matcher.specsFor(path);
						if (specs.isEmpty())
							continue;

						Path nodePath=PathResolver.resolve(getPath(), path);
						ExecutableRunner runner=new ExecutableRunner(executable);
						LocalGitRepository repository=pathLocker.open(nodePath);
						try
						{
							// The parent's state comes from the tracker so that a new tree node is
							// linked under its parent; the root has no parent.
							ModelState state=createState(path, filter, (ModelState)t.lookup(path)
								, (path.isRoot() ? null : (ModelState)t.lookup(path.requireParent())), RepoModel.this, revision);
							ModelTreeNode treeNode=state.getTreeNode();
							NodeStatusRefresh task=new NodeStatusRefresh(nodePath, path, executable, settings, reporter, invalid, runner
								, scheduler, nodeSnapshots, useIndex, lock, treeNode, revision);
							task.refresh(PathSpec.of(specs), t, true, repository);
							// The bitwise OR keeps an earlier true, so once any task reports a
							// change the flag stays set for the rest of the call.
							structureChanged[0]=((structureChanged[0]) | (task.hasChanged()));
							updateEntry((ModelNode)Checks.requireNonNull(treeNode).getEntry(), repository);
						}
						finally
						{
							// Runs even when the refresh or updateEntry throws, so every opened
							// repository is deregistered.
							repository.deregister();
						}

						// Queues the paths collectAffected finds below this one, leaving out those
						// already waiting in the queue.
						if (ScanUtils.submoduleFlag.isSet())
						{
							List affected=collectAffected(path, t);
							for (Iterator it=affected.iterator(); it.hasNext();)
							{
								RepoPath p=(RepoPath)it.next();
								if (!pending.contains(p))
								{
									pending.add(p);
								}
							}
						}
					}
				}
				catch (OperationFailedException e)
				{
					// OperationFailedException is wrapped; all other throwables go out unchecked, unwrapped.
					throw new RefreshException(e);
				}
			}
			catch (Throwable rethrow)
			{
				// rethrowUnchecked throws the original throwable unwrapped; the call never
				// returns, and the throw keyword only lets Java see that the lambda ends here.
				throw rethrowUnchecked(rethrow);
			}
		}, paths, forceAll);

		// Runs after refreshModel returns, so the counts describe the tree as this refresh left
		// it.
		ModelState rootEntry=(ModelState)getTree().findNode(RepoPath.ROOT);
		EntryCounts counts=countEntries(getTree());
		scheduler.schedule((FileNode)rootEntry.getNode(), counts);
	}

	/**
	 * Rebuilds the entry of the node's key from its repository and stores it; an invalid
	 * repository leaves the previous entry in place. The previous entry's commit graph and ref
	 * table are reused, so a key keeps one CommitNet across refreshes and its revision rises by
	 * one each time.
	 */
	private void updateEntry(ModelNode node, LocalGitRepository repository)
	{
		if (!repository.isValid())
		{
			return;
		}
		RepoPath key=node.getKey();
		CommitNet net;
		RefTable refTable;
		int revision;
		// The previous entry is read under the map lock, and the lock is released before the
		// slower path scan and graph update.
		synchronized (entries)
		{
			ModelEntry previous=(ModelEntry)entries.get(key);
			net=previous != null ? previous.getState() : new CommitNet();
			refTable=previous != null ? previous.getOptions() : RefTable.create();
			revision=previous != null ? previous.getRevision() + 1 : 0;
		}
		Set paths=new HashSet();
		try
		{
			// lets the checked exception be caught below
			if (false)
			{
				throw (OperationFailedException)null;
			}
			paths.addAll(RepositoryScanner.collectPaths(repository));
		}
		catch (OperationFailedException e)
		{
			// A failed path scan is only logged; the entry is then built with an empty path set
			// instead of failing.
			LOG.warn(e.getMessage(), e);
		}
		NodeCache source=NodeCacheManager.getInstance().getNodeCache(repository.getGitDir());
		GitRepository refs=repository.getGitRepo();
		RefUpdater loader=net.newSnapshot(source, ShallowCommitFilter.fromRepository(refs));
		GitRepositorySupplier refSupplier=() -> refs;
		RepositoryFacade branchConfig=node.getRepositoryFacade();
		TagGroupConfig refIndex=TagGroupConfig.load(repository.getGitRepo());
		// Locking the reused graph keeps two refreshes of the same key from updating it at the
		// same time.
		synchronized (net)
		{
			net.update(branchConfig, Collections.emptySet(), loader, refSupplier, UpdateListener.DEFAULT);
			ModelEntry entry=(ModelEntry)net.execute(graph ->
			{
				Map values=new HashMap();
				repository.loadRefs(refTable, false);
				RefResolver resolver=repository.createResolver(refTable);
				for (Iterator it=branchConfig.getBranches().iterator(); it.hasNext();)
				{
					GitRef branch=(GitRef)it.next();
					values.put(branch, resolver.resolve(branch));
				}
				CommitId head=graph.getState().getHeadCommit();
				// A missing head commit is passed as CommitId.NONE rather than null.
				TrackingState tracking=TrackingState.compute(head != null ? head : CommitId.NONE, node.getCurrentBranch(), graph);
				TrackingSetup setup=null;
				// Without tracking state the setup stays null, and so does the entry's diff.
				if (tracking != null)
				{
					CommitId local=tracking.getLocal();
					CommitId remote=tracking.getRemote();
					CommitId mergeBase=tracking.getMergeBase();
					BranchState repoSettings=node.getSettings();
					RepositoryFlags flags=RepositoryFlags.of(repository);
					Path path=node.getFile();
					// One past the last stored index for this repository's path is passed below,
					// e.g. 4 gives 5.
					int lastIndex=indexStore.getLastIndex(path);
					TrackingConfig trackingConfig=branchConfig.getTracking();
					setup=TrackingSetup.create(local, mergeBase, remote, (commit, commitSettings) ->
					{
						if (commit == null)
						{
							// The index store is always given a commit, CommitId.NONE in place of
							// null.
							commit=CommitId.NONE;
						}
						return indexStore.load(path, commit, commitSettings, trackingConfig);
					}, lastIndex + 1, trackingConfig, net, resolver, repoSettings, flags, loader, repository);
				}
				RefStatusSnapshot snapshot=RefStatusSnapshot.create(graph, node.getSettings(), refIndex);
				ModelEntry created=new ModelEntry(revision, net, tracking, setup, paths, values, refTable, snapshot);
				// The branch snapshot the Branches view is handed for this node (StateSource.loadSnapshot).
				created.setPending(BranchSnapshots.create(node, refs, graph, snapshot, refIndex));
				// The entry is stored here inside execute and again below with execute's result;
				// both writes hold the map lock.
				synchronized (entries)
				{
					entries.put(key, created);
				}
				return created;
			});
			synchronized (entries)
			{
				entries.put(key, entry);
			}
		}
		// Runs once the new entry is stored and outside the graph lock.
		preparer.prepare(node.getRepositoryConfig(), repository);
	}

	/**
	 * Refreshes the Git index of the repository at the key through a new client environment, which
	 * is closed afterwards; a path that cannot be resolved becomes a RefreshException, and any
	 * throwable leaves unwrapped through rethrowUnchecked.
	 */
	private void forceIndexRefresh(ClientEnvironmentFactory environmentFactory, RepoPath path)
	{
		Path repositoryPath;
		try
		{
			LOG.debug("Forcing index refresh");

			try
			{
				repositoryPath=resolvePath(path);
			}
			catch (PathException e)
			{
				throw new RefreshException(e);
			}

			try (RepositoryClientEnvironment env=environmentFactory.createClientEnvironment(new ClientConfig(repositoryPath)))
			{
				try
				{
					// GitException and IndexException are ignored so a failed index refresh does
					// not stop the refresh; OperationFailedException is wrapped.
					env.getIndexAccess(null).refresh(false);
				}
				catch (GitException e)
				{
				}
				catch (IndexException e)
				{
				}
				catch (OperationFailedException e)
				{
					throw new RefreshException(e);
				}
				LOG.debug(" Forced index refresh finished");
			}
		}
		catch (Throwable thr)
		{
			throw rethrowUnchecked(thr);
		}
	}

	/**
	 * Returns the given state when it is loaded and its tree node has the same key; otherwise it
	 * builds a new ModelNode and a tree node under the parent's tree node, with an unloaded,
	 * unmodified state tagged with the generation. So refresh keeps a loaded root state, while a
	 * state that is not yet loaded is replaced on each call.
	 */
	@NotNull
	private static ModelState createState(RepoPath key, FileFilters filter, @Nullable ModelState modelState, @Nullable ModelState parentState
		, RepoModel repo, @NotNull Revision generation)
	{
		if (generation == null)
		{
			reportNull(19);
		}
		if ((modelState != null) && (modelState.isLoaded()) && (modelState.getTreeNode().getKey().equals(key)))
		{
			if (modelState == null)
			{
				reportNull(20);
			}
			return modelState;
		}
		else
		{
			ModelTreeNode parent=(parentState != null ? parentState.getTreeNode() : null);
			ModelNode node=ModelNode.create(RepoPath.resolveStrict(repo.getPath(), key), key, (RefreshableRepositoryModel)repo, filter);
			ModelTreeNode treeNode=new ModelTreeNode(key, parent, repo, node);
			ModelState state=new ModelState(key, RepoPath.ROOT, RepoPath.ROOT, key, treeNode, NodeStatus.NONE, ModifiedState.UNMODIFIED
				, ModifiedState.UNMODIFIED, false, generation);
			if (state == null)
			{
				reportNull(21);
			}
			return state;
		}
	}

	/**
	 * The root is always visited; any other path only when the tracker knows it and isValid
	 * accepts it.
	 */
	private static boolean shouldVisit(RepoPath path, ProgressTracker tracker)
	{
		if (path.isRoot())
		{
			return true;
		}
		else
		{
			NodeInfo info=(NodeInfo)tracker.lookup(path);
			if (info == null)
			{
				return false;
			}
			else
			{
				return (isValid(info));
			}
		}
	}

	/**
	 * True when the work tree status counts as modified or unchanged and the index status is
	 * anything but CLEAN.
	 */
	private static boolean isValid(NodeInfo info)
	{
		if (!WorkingTreeStatusType.isModifiedOrUnchanged(info.getWorkTreeStatus()))
		{
			return false;
		}
		else
		{
			IndexStatus indexStatus=info.getIndexStatus();
			return (indexStatus != IndexStatus.CLEAN);
		}
	}

	/**
	 * Walks in pre-order from rootPath, collecting the first loaded state on each branch below it
	 * and the children that have a work tree status of each unloaded node it visits. A visited
	 * unloaded node removes its own key again, so it is not returned. The result is sorted
	 * case-sensitively, which fixes the queue order for a given set.
	 */
	private static List collectAffected(RepoPath rootPath, ProgressTracker tracker)
	{
		HashSet affected=new HashSet();
		tracker.walk(rootPath, WalkOrder.preOrder, (path, state, parentState, children, conflicts, iteratorType) ->
		{
			if ((!path.equals(rootPath)) && (state != null) && (((ModelState)state).isLoaded()))
			{
				affected.add(((ModelState)state).getKey());
				return WalkResult.skipChildren;
			}
			else
			{
				// A null state on this branch fails in Checks.requireNonNull.
				affected.remove(((ModelState)Checks.requireNonNull(state)).getKey());
				Iterator it=children.iterator();
				while (it.hasNext())
				{
					NodeInfo child=(NodeInfo)it.next();
					if (child.getWorkTreeStatus() != null)
					{
						affected.add(child.getPath());
					}
				}

				return WalkResult.continu;
			}
		});
		return CollectionUtils.sorted(affected, PathOrder.CASE_SENSITIVE);
	}

	/**
	 * Counts in pre-order: each loaded non-root state adds one to nodes and hides its subtree, and
	 * every other visited state adds its child count to revisions. E.g. a root with three
	 * children, two of them loaded, gives nodes 2 and revisions 3 plus the children of the
	 * unloaded child.
	 */
	@NotNull
	private static EntryCounts countEntries(@NotNull ModelTree monitor)
	{
		if (monitor == null)
		{
			reportNull(22);
		}
		final Counter revisions=new Counter(0);
		final Counter nodes=new Counter(0);
		monitor.walk(RepoPath.ROOT, WalkOrder.preOrder, (path, state, parentState, children, conflicts, iteratorType) ->
		{
			if ((!path.isRoot()) && (state != null) && (((ModelState)state).isLoaded()))
			{
				nodes.increment();
				return WalkResult.skipChildren;
			}
			else
			{
				revisions.set(revisions.get() + children.size());
				return WalkResult.continu;
			}
		});
		return new EntryCounts(revisions.get(), nodes.get(), null);
	}

	/**
	 * Codes 20 and 21 are createState results and give IllegalStateException with no argument; the
	 * others give IllegalArgumentException naming the parameter's position, e.g. code 14,
	 * refreshLocal's reporter, names argument 2.
	 */
	private static void reportNull(int i)
	{
		String s;
		
		switch (i)
		{
			case 20:
			case 21:
				s="@NotNull method must not return null";
				break;
			default:
				s="Argument %s for @NotNull parameter must not be null";
		}
		int argCount;
		
		switch (i)
		{
			case 20:
			case 21:
				argCount=0;
				break;
			default:
				argCount=1;
		}
		Object[] args=new Object[argCount];
		
		switch (i)
		{
			case 1:
			case 7:
			case 13:
			case 17:
				args[0]="1";
				break;
			case 2:
			case 8:
			case 14:
			case 18:
				args[0]="2";
				break;
			case 3:
			case 9:
				args[0]="3";
				break;
			case 4:
			case 10:
				args[0]="4";
				break;
			case 5:
			case 11:
			case 19:
				args[0]="5";
				break;
			case 20:
			case 21:
				break;
			default:
				args[0]="0";
		}
		String message=String.format(s, args);
		RuntimeException exception;
		
		switch (i)
		{
			case 20:
			case 21:
				exception=new IllegalStateException(message);
				break;
			default:
				exception=new IllegalArgumentException(message);
		}
		throw exception;
	}

	/**
	 * Throws thr unchanged: the cast to T is unchecked and T is taken as an unchecked type where
	 * it is called, so checked exceptions leave lambdas without being wrapped.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thr) throws T
	{
		throw (T)thr;
	}
}
