/*
 * Builds the commit graph for a log view and times each phase. create() gathers the root commits,
 * adding commits tied to an in-progress rebase, a bisect or listed entries when asked. It then
 * updates the node cache, commit cache and commit net, recording how long each step takes.
 * build(), which must follow create(), uses one of three strategies: a path walk for a path below
 * the root, a follower for a filtered root, or a listener registered on the commit graph view.
 * Each strategy finishes in assemble(), which wraps the nodes in a FileRevision. The builder keeps
 * the prepared root set, head commit, caches and stopwatch between the two calls.
 */
package norterex;

import com.miratra.q.core.prop.IntProp;
import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogGraphBuilder extends GraphBase
{
	private static final JdkLogger logger = LoggerFactory.getLogger("norterex.log.graph.builder");
	static final JdkLogger modelLogger = LoggerFactory.getLogger("norterex.log.model");

	/**
	 * Read at each filtering build by shouldCacheCommits. Accepted values are always, never and
	 * auto, and any other value falls back to auto with a warning.
	 */
	private static final StringProp filterCommitCacheProp = new @QPropDescS(key = "log.graph.filterCommitCache", def = "auto", needsRestart = false,
			desc = "When filtering commits in the Log graph, it's usually necessary to read all commits from " +
					"the repository. For most small and medium-sized repositories, it's fine to cache these commits " +
					"for subsequent filtering to perform much faster. For large repositories, filtering these commits " +
					"might require too much memory. By default, NorteRex will decide whether to cache or not based on " +
					"the repository size (`auto`). To force caching commits always, set to `always`, to never cache commits set to `never`.") FilterCommitCacheProp();
	/**
	 * Read once per buildGraph call and handed to the view listener as its limit.
	 */
	private static final IntProp maxFilteredCommitsProp = new @QPropDescI(key = "log.graph.maxFilteredCommits", def = 10000, needsRestart = false,
			desc = "The maximum number of commits to load when filtering. Too high values risk an out-of-memory-error.") MaxFilteredCommitsProp();

	/**
	 * The root set produced by create, which may hold more root ids than the one the caller passed
	 * in.
	 */
	private final RootSet roots;

	private final GraphSource repoState;

	@NotNull
	private final AncestorIndex ancestors;

	private final WalkScope writer;

	private final LocalGitRepository repo;
	@NotNull
	private final RepositoryFacade refSource;
	private final RefUpdater executor;
	/**
	 * Null when create was told not to include the head, or when the head could not be resolved.
	 */
	private final CommitId headRef;
	/**
	 * Stays RebaseSteps.NONE unless a rebase, bisect or entry list was found in create.
	 */
	private final RebaseStep commitStore;
	@NotNull
	private final Stopwatch timer;

	private final long initTime;
	private final long nodeCacheTime;
	private final long commitCacheTime;
	private final long commitNetTime;

	/**
	 * Set by build. It excludes the working-tree update time that the builders report through
	 * ls[0].
	 */
	private long buildTime;
	private long wtUpdateTime;

	private LogGraphBuilder(@NotNull RootSet a_4, @NotNull GraphSource a_5, @NotNull AncestorIndex a_6,
	                        @NotNull WalkScope a_7, @NotNull LocalGitRepository a_8, @NotNull RepositoryFacade a_10,
	                        @NotNull RefUpdater a_11, @Nullable CommitId a_12, @NotNull RebaseStep a_13,
	                        @NotNull Stopwatch a_14, long a_15, long b_2, long c1, long d1)
	{
		roots = a_4;
		repoState = a_5;
		ancestors = a_6;
		writer = a_7;
		repo = a_8;
		refSource = a_10;
		executor = a_11;
		headRef = a_12;
		commitStore = a_13;
		timer = a_14;
		initTime = a_15;
		nodeCacheTime = b_2;
		commitCacheTime = c1;
		commitNetTime = d1;
	}

	/**
	 * Performs the initialization that is required for subsequent {@link #build} invocations.
	 */
	public static LogGraphBuilder create(@NotNull RootSet qq1, @NotNull GraphSource bsv1,
	                                     @NotNull RepositoryFacade ww1, @NotNull WalkScope w,
	                                     @NotNull LocalGitRepository bc, boolean z, @NotNull RefUpdater t,
	                                     @NotNull CommitNet z1, @NotNull AncestorIndex i) throws OperationFailedException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Init");
			logger.debug("  root refs: " + qq1.getRootRefs());
			logger.debug("  root ids: " + qq1.getRootIds());
		}

		final Stopwatch tg = new Stopwatch();

		// Copied so that the extra commits added below do not change the caller's root set.
		final Set<CommitId> set = new HashSet<CommitId>(qq1.getRootIds());
		final CommitId lz1 = bc.resolveHead();

		final GitRepository vz1 = bc.getGitRepo();
		final RebaseState t1 = RebaseState.load(bc);
		final BisectState bisect = BisectState.load(bc);

		final List<CommitId> list = bc.listEntries(true);

		final List<CommitId> list1 = new ArrayList<CommitId>();
		RebaseStep a1 = RebaseSteps.NONE;
		final CommitId lz2;
		// When the flag is off, headRef stays null and commitStore stays NONE. The root ids are
		// then exactly the caller's.
		if (z) {
			lz2 = lz1;
			// The rebase case is used only when the head resolves. The head and, if present, the
			// rebase's original head become extra roots.
			if (t1 != null && lz2 != null) {
				list1.add(lz2);
				CommitId lz3 = t1.getOrigHead();
				if (lz3 != null) {
					list1.add(lz3);
				}
				a1 = new RebaseStepDescriber(t1, lz2);
			} else if (bisect != null) {
				try {
					// A one-element array lets the lambda hand the loaded history out. If loading
					// throws, only a warning is logged, the start commit is not added, and a1
					// stays NONE.
					final BisectHistory[] gjs = new BisectHistory[1];
					t.runWith(inv -> gjs[0] = BisectHistory.load(bisect, t, ww1.getRefStore(), bc));
					list1.add(bc.resolveCommit(bisect.getStart()));
					a1 = new BisectStep(gjs[0]);
				} catch (OperationFailedException m) {
					logger.warn(m.getMessage(), m);
				}
			} else if (list.size() > 0) {
				list1.addAll(list);
				a1 = new ListStep(list1);
			}
			// The extra commits become root ids, so the graph also reaches them.
			set.addAll(list1);
		} else {
			lz2 = null;
		}

		RootSet qq2 = new RootSet(set, qq1.getRootRefs());

		final long timeStart = tg.elapsed();

		// Update node cache
		Set<CommitId> set1 = new HashSet<CommitId>(bsv1.getGraph().getNodes());
		set1.addAll(set);
		final BooleanFlag ta = new BooleanFlag();
		t.update(set1, () -> vz1, ta, UpdateListener.NONE);

		final long timeRefs = tg.elapsed();

		// With assertions enabled, the updated node cache is validated. The elapsed() call
		// afterwards drops the validation time from the timings.
		if (GraphModel.assertionsEnabled) {
			t.validate();
			tg.elapsed();
		}

		// Update commit cache
		w.applyTo(vz1, ta.get());

		final long timeWalk = tg.elapsed();

		// Update commit net
		z1.update(ww1, set, t, () -> vz1, UpdateListener.NONE);

		final long timeNet = tg.elapsed();

		// The four elapsed intervals become initTime, nodeCacheTime, commitCacheTime and
		// commitNetTime, in that order.
		return new LogGraphBuilder(qq2, bsv1, i, w, bc, ww1, t, lz2, a1, tg,
				timeStart, timeRefs, timeWalk, timeNet);
	}

	/**
	 * Builds the log graph. For a path other than the repository root, a subtree must be given.
	 *
	 * @param m the monitor for visual status feedback
	 * @param j provides a way to signal cancelation
	 * @return the built graph
	 */
	@SneakyThrows
	public FileRevision build(@NotNull RootedRepository mp1, @NotNull RepoPath akr1, @Nullable RenameFollower y,
	                          @Nullable LimitCondition pk1, @Nullable FollowOptions bre1,
	                          @NotNull CommitGraphView bbd1, @Nullable BranchState bdg1, @NotNull LogStats h,
	                          @NotNull FilterOptions bsw1, @NotNull RowOptions d1,
	                          @NotNull LogProgress hr, @NotNull GraphVisitor pf1, @NotNull StatusReporter m,
	                          @NotNull ProgressMonitor j)
	{
		if (logger.isDebugEnabled()) {
			logger.debug("Build");
			logger.debug("  path=" + akr1);
			logger.debug("  ancestors=" + ancestors);
			logger.debug("  filter=" + y);
			logger.debug("  limit=" + pk1);
			logger.debug("  subtree=" + bre1);
		}

		// Precondition: a path below the root is built only with follow options. A root path may
		// omit them.
		Assertions.check(akr1.isRoot() || bre1 != null);

		// Covers the time from the end of create to the start of build. The log message reports it
		// as waiting for the commit net lock.
		final long timeInit = timer.elapsed();

		m.setText(Messages.get("Running log"));

		final GitRepository vz1 = repo.getGitRepo();
		// Out-parameters. is[0] receives the computation step count and ls[0] the working-tree
		// update time. Only buildGraph fills them, so for the other strategies both stay 0 and the
		// log leaves them out.
		final int[] is = new int[1];
		final long[] ls = new long[1];

		final FollowLogBuilder z = (y != null ? y.createFollower(repo) : null);

		final FileRevision o;
		// The path check comes first, so a filter on a sub-path still goes through buildPath.
		// buildGraph is reached only when no follower exists, and it applies the limit only when
		// no filter was given.
		if (!akr1.isRoot()) {
			o = buildPath(mp1, akr1, roots, headRef, ancestors, Assertions.notNull(bre1),
					executor, repoState, vz1, bsw1, commitStore, y, d1,
					hr, h, pf1, j);
		} else if (z != null) {
			o = buildFromSource(mp1, roots, headRef, bbd1,
					repo, bdg1, repoState, bsw1, z, d1,
					hr, h, j, y.getOptions());
		} else {
			o = buildGraph(mp1, roots, headRef, ancestors, bbd1,
					repo, bdg1, commitStore, writer, repoState, bsw1,
					y, y == null ? pk1 : LimitCondition.NONE, pf1, d1, hr,
					h, j, is, ls, refSource.getRefStoreConfig());
		}

		// Cancellation is checked after building. @SneakyThrows lets the checked GitException
		// leave without a throws clause.
		if (j.isCanceled()) {
			throw new GitException();
		}

		// The working-tree time is split out of the build time. For example, an elapsed time of 90
		// ms with ls[0] = 20 gives 70 ms of building and 20 ms of WT update.
		buildTime = timer.elapsed() - ls[0];
		wtUpdateTime = ls[0];

		final long totalTime = timer.lap();

		// Only positive parts are listed, for example "Log graph built in 120ms (30ms init, 90ms
		// building graph, 500 nodes)".
		StringBuilder log = new StringBuilder();
		log.append("Log graph built in ");
		log.append(totalTime);
		log.append("ms (");
		if (initTime > 0) {
			log.append(initTime);
			log.append("ms init, ");
		}
		if (nodeCacheTime > 0) {
			log.append(nodeCacheTime);
			log.append("ms nodecache update, ");
		}
		if (commitCacheTime > 0) {
			log.append(commitCacheTime);
			log.append("ms commitcache update, ");
		}
		if (commitNetTime > 0) {
			log.append(commitNetTime);
			log.append("ms commitnet update, ");
		}
		if (timeInit > 0) {
			log.append(timeInit);
			log.append("ms waiting for commitnet lock, ");
		}
		if (buildTime > 0) {
			log.append(buildTime);
			log.append("ms building graph, ");
		}
		if (wtUpdateTime > 0) {
			log.append(wtUpdateTime);
			log.append("ms updating WT state, ");
		}
		log.append(o.getNodes().size());
		log.append(" nodes");
		if (is[0] > 0) {
			log.append(", ");
			log.append(is[0]);
			log.append(" computation steps");
		}
		log.append(')');

		// Fails an assertion if the finished graph contains more than one head node.
		checkSingleHead(o);

		logger.info(log.toString());
		//noinspection ConstantConditions
		if (logger.isDebugEnabled()) {
			final Set<RefPattern> set = roots.getRootRefs();
			final Set<CommitId> set1 = roots.getRootIds();
			logger.info("  root refs: " + (set.size() <= 10 ? set : set.size() + " refs"));
			logger.info("  root ids: " + (set1.size() <= 10 ? set1 : set1.size() + " commits"));
		}
		return o;
	}

	public long getNodeCacheTime()
	{
		return nodeCacheTime;
	}

	public long getCommitNetTime()
	{
		return commitNetTime;
	}

	/**
	 * Stays 0 until build has run.
	 */
	public long getBuildTime()
	{
		return buildTime;
	}

	public long getWtUpdateTime()
	{
		return wtUpdateTime;
	}

	/**
	 * Builds the root-path graph by registering a listener on the commit graph view. Nodes that
	 * the listener produces pass through the tree builder into the sink, which records each one in
	 * the index and in the list consumer. Before registering, a supplier is offered that assembles
	 * a partial snapshot from copies. After registering, missing parents are collected and the
	 * final graph is assembled without copying.
	 */
	private static FileRevision buildGraph(@NotNull RootedRepository mp1, @NotNull RootSet qq1,
	                                       @Nullable CommitId lz1, @NotNull AncestorIndex i,
	                                       @NotNull CommitGraphView bbd1, @NotNull LocalGitRepository bc,
	                                       @Nullable BranchState bdg1, @NotNull RebaseStep brd1,
	                                       @NotNull WalkScope w, @NotNull GraphSource bsv1,
	                                       @NotNull FilterOptions bsw1, @Nullable RenameFollower y,
	                                       @Nullable LimitCondition pk1, @NotNull GraphVisitor pf1,
	                                       @NotNull RowOptions d1, @NotNull LogProgress hr,
	                                       @NotNull LogStats h, @NotNull ProgressMonitor j,
	                                       int[] is, long[] ls, @NotNull RefDatabase f)
	{
		final StandardCommitFactory brc1 = new StandardCommitFactory();

		final CommentGraph<CommitId, GitRef> sk = bsv1.getGraph();
		final Map<GitRef, CommitId> map = bsv1.getParents();
		final Map<GitRef, TagInfo> map1 = bsv1.getChildren();
		final GitRef we1 = bsv1.getHead();
		final RefSelection bsz1 = bsw1.getSelection();
		final Set<CommitId> set = bsw1.getRefSet();
		final Project j1 = resolveRepoState(bc.getGitRepo());

		final TagGroupConfig c1 = TagGroupConfig.load(bc.getGitRepo());

		final BranchStatus bbs1 = lz1 != null ? bbd1.statusOf(lz1) : BranchStatus.NONE;

		final RefDescriptor d2 = (y != null ? y.getOptions() : null);
		// Filtering is active exactly when the follower supplies options.
		final boolean z = d2 != null;

		final ListConsumer n = new ListConsumer();
		final NodeRecorder n1 = i.index(qq1.getRootIds());
		// Every emitted node goes to both the ancestor index and the ordered list, in the same
		// order.
		Sink o = node -> {
			n1.add((NodeBuilder) node);
			n.consume(node);
		};
		final TreeBuilder m;
		// With a filter, the follower's builder copies nodes, attaches lists and asks the follower
		// which commits to follow. Without one, a DeferredTreeBuilder feeds the sink.
		if (z) {
			final GitRepository vz1 = bc.getGitRepo();
			m = y.createBuilder((node, list1, flag) -> (NodeBuilder) attachList(NodeBuilder.copy((NodeBuilder) node, flag), list1),
					(x, j3) -> y.shouldFollow((LogCommit) x, vz1, j3), o);
		} else {
			m = new DeferredTreeBuilder(o);
		}

		// A one-element array handed to the listener. Its value is read only after registration,
		// as the collect flag and as assemble's first flag.
		final boolean[] zs = new boolean[]{true};

		final int maxFiltered = maxFilteredCommitsProp.get();
		boolean a = shouldCacheCommits(bbd1.getCommitCount());
		logger.debug("cacheFilteredCommits=" + a);
		// The ref table from the walk scope is used unless a filter is active and caching is ruled
		// out. For example, with a filter, "auto" and 150000 commits, shouldCacheCommits returns
		// false, so the ref database reader is used instead.
		boolean z1 = !z || a;

		final CommitReader wc1;
		if (z1) {
			wc1 = bc.getRefTable(w);
		} else {
			wc1 = bc.getRefDb();
		}

		// The reference goes to the listener, and whatever reader it holds at the end is closed in
		// the finally block. wc2 keeps the initial reader.
		AtomicReference<CommitReader> reference = new AtomicReference<CommitReader>(wc1);
		try {
			final CommitReader wc2 = reference.get();

			final FilterContext brh1 = new FilterContext(lz1, brd1, brc1);

			final VisitTicket tb = new VisitTicket(0);
			final LazyLogResult brg1 = new LazyLogResult(brh1, d1, h, z, ls);
			// The progress supplier assembles with copy mode on and an empty boundary set, so a
			// snapshot is built from independent copies of the nodes gathered so far.
			pf1.accept(tb.get(), () -> LogGraphBuilder.assemble(mp1, n.getItems(), qq1.getRootRefs(),
					false, d2, null,
					m.isComplete(), Collections.<CommitRowRef>emptySet(), bsv1, set, true, brg1,
					hr, j1, c1, bbs1, null, brc1, j));

			final LogRefFilter j2 = LogRefFilter.of(bbd1);

			final LogViewListener v = new LogViewListener(n1, bsz1, j2, brc1, set, lz1, z1,
					reference, bc, wc2, j, sk, map, map1, we1, m, tb, pf1, mp1, n, qq1, d2, bsv1,
					brg1, hr, j1, c1, bbs1, pk1, z, maxFiltered, zs);

			final ViewListener bbl1;
			if (z) {
				bbl1 = v;
			} else {
				bbl1 = new CachedViewListener(CommitNet.resolveCommits(qq1.getRootIds(), bbd1), v, wc2);
			}

			bbd1.register(qq1.getRootIds(), bbl1);

			final boolean z2 = zs[0];

			// Parents that were never emitted are created as placeholder commits of unknown type
			// and returned as boundary refs.
			final Set<CommitRowRef> set1 = m.collect(z2,
					lz2 -> brc1.createCommit(lz2, true, CommitType.unknown, null, false, false));

			// The computation step count is the processed count plus the merged count. It is
			// reported only when the builder is a TopoFilter.
			if (m instanceof TopoFilter) {
				TopoFilter f1 = (TopoFilter)m;
				is[0] = f1.getProcessedCount() + f1.getMergedCount();
			}

			final List<LogCommit> list = n.getItems();
			assignStates(list, lz1, we1, bdg1, bbd1);

			// The final assemble passes false for copying, so the graph uses the emitted nodes
			// themselves.
			return LogGraphBuilder.assemble(mp1, list, qq1.getRootRefs(), z2,
					d2, null, m.isComplete(), set1, bsv1, set, false, brg1, hr,
					j1, c1, bbs1, null, brc1, j);
		} finally {
			reference.get().close();
		}
	}

	/**
	 * Returns true when the value does not denote just the given path. A null value counts as the
	 * root, a RepoPath is compared directly, and a Set must equal the singleton of the path. For
	 * example, {a} with path a gives false. Any other type throws.
	 */
	private static boolean differsFromPath(@Nullable Object o, @Nullable RepoPath akr1)
	{
		boolean ok;
		if (o == null) {
			ok = !RepoPath.ROOT.equals(akr1);
		} else if (o instanceof RepoPath) {
			RepoPath r = (RepoPath)o;
			ok = !Objects.equals(akr1, r);
		} else if (o instanceof Set) {
			ok = !Objects.equals(o, Collections.singleton(akr1));
		} else {
			throw new WrappedException();
		}
		return ok;
	}

	/**
	 * Failures are logged and turned into null, so a missing project never stops the build.
	 */
	@Nullable
	private static Project resolveRepoState(GitRepository vz1)
	{
		try {
			return GitRepository.getRepoSettings(vz1);
		} catch (OperationFailedException m) {
			logger.error(m.getMessage());
			return null;
		}
	}

	/**
	 * Builds the graph for a path below the repository root.
	 *
	 * @param j provides a way to signal cancelation
	 */
	private static FileRevision buildPath(@NotNull RootedRepository mp1, @NotNull RepoPath akr1,
	                                      @NotNull RootSet qq1, @Nullable CommitId lz1,
	                                      @NotNull AncestorIndex i, @NotNull FollowOptions bre1,
	                                      @NotNull RefUpdater t, @NotNull GraphSource bsv1,
	                                      @NotNull GitRepository vz1, @NotNull FilterOptions bsw1,
	                                      @NotNull RebaseStep brd1, @Nullable RenameFollower y,
	                                      @NotNull RowOptions d1, @NotNull LogProgress hr,
	                                      @NotNull LogStats h, @NotNull GraphVisitor pf1,
	                                      @NotNull ProgressMonitor j) throws GitException
	{
		final LightCommitFactory brf1 = new LightCommitFactory();
		final long[] ls = new long[1];

		final Map<GitRef, CommitId> map = bsv1.getParents();
		final Map<GitRef, TagInfo> map1 = bsv1.getChildren();
		final Set<CommitId> set = bsw1.getRefSet();
		final Project j1 = resolveRepoState(vz1);

		final TagGroupConfig c1 = TagGroupConfig.load(vz1);

		final BranchStatus a = BranchStatus.NONE;

		// Each walk step runs inside the ref updater's runWith.
		final GraphWalker df = new GraphWalker(yp -> t.runWith(caches -> yp.run()), NodeFilter.INSTANCE);
		final Map<CommitId, CommitBuilder> map2 = new HashMap<CommitId, CommitBuilder>();
		final Map<CommitId, LogCommit> map3 = new HashMap<CommitId, LogCommit>();
		final List<CommitBuilder> list = new ArrayList<CommitBuilder>();

		final NodeRecorder n = i.index(qq1.getRootIds());
		final LogRenameInfo dh = df.walk(qq1.getRootIds(), akr1, bre1.followRenames, bre1.stopAtAdditions,
				0, bre1.iterateRenamesUpwards, bre1.mergeFollowMode, vz1, step -> {
					// A step is kept only when it links to already indexed history. If its id set
					// is empty, its own commit must be in the index. Otherwise at least one id in
					// the set must be in the index.
					Set<CommitId> set4 = step.getParentSet();
					CommitId lz4 = step.getCommitId();
					if (set4.isEmpty()) {
						if (!n.contains(lz4)) {
							return;
						}
					} else {
						boolean z = false;
						for (CommitId lz5 : set4) {
							z |= n.contains(lz5);
						}
						if (!z) {
							return;
						}
					}

					CommitId[] lzs1 = step.getParents();
					GitCommitInfo v = step.getInfo();
					// makeNode may return a builder created earlier as a placeholder parent, so
					// the placeholder is filled in here rather than duplicated.
					CommitBuilder c3 = makeNode(lz4, lz1, set, map2, brf1);

					List<CommitPathChange> list3 = new ArrayList<CommitPathChange>();
					for (ChangeLink dw : step.getLinks()) {
						list3.add(new CommitPathChange(dw.getHead(), dw.getUpstream() != null, dw.getBase()));
					}
					c3.init(new ObjectIdRef(v), list3.toArray(new CommitPathChange[0]),
							step.isRoot(), null, null, BranchStatus.NONE, false);
					c3.complete();

					list.add(c3);
					// The index returns the parent ids to link. Each is resolved through makeNode,
					// so later steps reuse the same builders.
					CommitId[] lzs2 = n.add(c3, lzs1);
					for (CommitId lz5 : lzs2) {
						c3.addParent(makeNode(lz5, lz1, set, map2, brf1));
					}
					if (set4.size() > 0) {
						// tip commit
						for (CommitId lz5 : set4) {
							map3.put(lz5, c3);
						}
					}
				}, new MonitorAdapter(j));

		final CommentGraph<CommitId, GitRef> sk = bsv1.getGraph();
		// The reduced graph decides which commits get refs and which refs are listed. The full
		// graph only feeds the head entry's flag in buildLinks.
		final CommentGraph<CommitId, GitRef> sk1 = CommentGraph.withoutConfigured(map2.keySet(), sk, t);
		final GitRef we1 = bsv1.getHead();
		for (LogCommit e : list) {
			linkNode(e, sk1, sk, map, map1, we1, null);
		}

		// Assign commit groups

		final AtomicReference<CxCollection> ro = new AtomicReference<>();

		// Groups are computed only when the tag group configuration has patterns. The
		// AtomicReference carries the first tracker's pass result out of the callback, and that
		// result is assigned to every builder by group key.
		if (c1.hasPatterns()) {
			final Set<CommitId> set1 = map2.keySet();
			t.process(sk.getNodes(), (refs, reader, state) -> {
				final Tracker cx1 = Tracker.createNode(set1, sk, reader, state, c1, new GroupingOptions(false, false));
				final Tracker cx2 = Tracker.createNode(set1, sk, reader, state, c1, new GroupingOptions(true, false));
				refs.perform((RootWalker.Processor) ref -> {
					CommitId lz3 = ref.getCommitId();
					cx1.release(ref, lz3);
					cx2.release(ref, lz3);
					return true;
				});
				ro.set(cx1.beginPass());
			});
			CxCollection a1 = ro.get();
			for (CommitBuilder c2 : list) {
				c2.setGroups(a1.get(c2.getGroupKey()));
			}
		}

		final Set<CommitId> set1 = new HashSet<CommitId>();
		for (CommitId lz2 : map3.keySet()) {
			set1.add(map3.get(lz2).getTargetId());
		}

		final ListConsumer n1 = new ListConsumer();
		Sink o = node -> {
			n.add((CommitBuilder) node);
			n1.consume(node);
		};

		// The filter context exists only when the head commit was mapped during the walk.
		final LogCommit e = (lz1 != null ? map3.get(lz1) : null);
		final FilterContext h0 = (e != null ? new FilterContext(Assertions.notNull(e.getTargetId()), brd1, brf1) :
				null);
		final LazyLogResult brg1 = new LazyLogResult(h0, d1, h, y != null, ls);

		if (y != null) {
			final RefDescriptor d2 = y.getOptions();
			final TreeBuilder m = y.createBuilder((node, list1, flag) -> (CommitBuilder) attachList(CommitBuilder.copy((CommitBuilder) node, flag), list1),
					(x, j2) -> y.shouldFollow((LogCommit) x, vz1, j2), o);
			// Each walked builder goes to the tree builder with its parents' target ids. After
			// each one, a progress snapshot supplier is offered, with copying on.
			for (CommitBuilder c2 : list) {
				List<LogCommit> list1 = c2.getParents();

				CommitId[] lzs = new CommitId[list1.size()];
				for (int i1 = 0; i1 < list1.size(); i1++) {
					lzs[i1] = list1.get(i1).getTargetId();
				}
				m.build(c2, lzs, j);
				pf1.accept(0, () -> LogGraphBuilder.assemble(mp1, n1.getItems(), qq1.getRootRefs(), false,
						d2, null, m.isComplete(), Collections.<CommitRowRef>emptySet(), bsv1, set, true, brg1,
						hr, j1, c1, a, dh, brf1, j));
			}

			// Missing parents are resolved through makeNode, so boundary placeholders share the
			// builders already created.
			final Set<CommitRowRef> set2 = m.collect(true, lz4 -> makeNode(lz4, lz1, set, map2, brf1));

			return LogGraphBuilder.assemble(mp1, n1.getItems(),
					qq1.getRootRefs(), true, d2, null, m.isComplete(), set2,
					bsv1, set, false, brg1,
					hr, j1, c1, a, dh, brf1, j);
		} else {
			// Without a follower, builders go straight to the sink in walk order. The rebase step
			// then receives the id-to-builder map.
			for (CommitBuilder c2 : list) {
				o.consume(c2);
			}
			brd1.remapCommits(map3);
			return LogGraphBuilder.assemble(mp1, n1.getItems(), qq1.getRootRefs(), true, null, null, true,
					Collections.<CommitRowRef>emptySet(), bsv1, set, false, brg1,
					hr, j1, c1, a, dh, brf1, j);
		}
	}

	@NotNull
	private static LogCommit attachList(LogCommit e, List<LogCommit> list)
	{
		LogCommit.attach(e, list);
		return e;
	}

	/**
	 * Builds the graph from the nodes loaded by the given branch filter.
	 *
	 * @param j provides a way to signal cancelation
	 */
	private static FileRevision buildFromSource(@NotNull RootedRepository mp1, @NotNull RootSet qq1,
	                                            @Nullable CommitId lz1, @NotNull CommitGraphView bbd1,
	                                            @NotNull LocalGitRepository bc, @Nullable BranchState bdg1,
	                                            @NotNull GraphSource bsv1, @NotNull FilterOptions bsw1,
	                                            @NotNull FollowLogBuilder z,
	                                            @NotNull RowOptions d1, @NotNull LogProgress hr,
	                                            @NotNull LogStats h, @NotNull ProgressMonitor j,
	                                            @NotNull RefDescriptor d2)
	{
		final StandardCommitFactory brc1 = new StandardCommitFactory();
		final GitRef we1 = bsv1.getHead();
		final BranchStatus bbs1 = lz1 != null ? bbd1.statusOf(lz1) : BranchStatus.NONE;
		final Set<CommitId> set = bsw1.getRefSet();
		final Project j1 = resolveRepoState(bc.getGitRepo());

		final TagGroupConfig c1 = TagGroupConfig.load(bc.getGitRepo());

		// Every graph node gets its ref entries. The same graph is passed for both graph arguments
		// of buildLinks.
		final CommentGraph<CommitId, CommitRowRef> sk = CommentGraph.create();
		for (CommitId lz2 : bsv1.getGraph().getNodes()) {
			sk.putRefs(lz2, buildLinks(lz2, bsv1.getGraph(), bsv1.getGraph(), bsv1.getParents(), bsv1.getChildren(), we1,
					bbd1));
		}

		final CommitReader wc1 = bc.getRefDb();
		try {
			final LazyLogResult brg1 = new LazyLogResult(null, d1, h, true, new long[0]);
			final LogRefFilter j2 = LogRefFilter.of(bbd1);

			// The result is a triple: the node list, a string that becomes part of the applied
			// filter, and the boundary refs.
			final TargetSet sd = z.buildLog(qq1.getRootIds(), lz1, sk, bbd1, wc1, bsw1, j2, brc1);
			List<LogCommit> a = (List<LogCommit>) sd.first;
			String b = (String)sd.second;
			Set<CommitRowRef> set1 = new HashSet<CommitRowRef>((Collection<? extends CommitRowRef>) sd.third);

			assignStates(a, lz1, we1, bdg1, bbd1);
			// Whether the graph counts as complete comes from the follower's isEnabled() value.
			return LogGraphBuilder.assemble(mp1, a, qq1.getRootRefs(), true,
					d2, b, z.isEnabled(), set1, bsv1, set, false,
					brg1, hr, j1, c1, bbs1, null, brc1, j);
		} finally {
			wc1.close();
		}
	}

	/**
	 * Creates or returns an existing commit builder.
	 */
	@NotNull
	private static CommitBuilder makeNode(@NotNull CommitId lz1, @Nullable CommitId lz2,
	                                      @NotNull Set<CommitId> set, @NotNull Map<CommitId, CommitBuilder> map,
	                                      @NotNull CommitFactory bra1)
	{
		// The first call for an id fixes its flags: whether it is in the ref set and whether it
		// equals the head. For example, the head id creates a builder flagged as head, and later
		// calls return that same builder unchanged.
		CommitBuilder c1 = map.get(lz1);
		if (c1 == null) {
			c1 = (CommitBuilder) bra1.createCommit(lz1, true, CommitType.unknown,
					null, set.contains(lz1), Objects.equals(lz2, lz1));
			map.put(lz1, c1);
		}
		return c1;
	}

	/**
	 * Assembles the resulting graph from the built nodes.
	 */
	static FileRevision assemble(@NotNull RootedRepository mp1, @NotNull List<LogCommit> list,
	                             @NotNull Set<RefPattern> set, boolean z, @Nullable RefDescriptor d1,
	                             @Nullable String s, boolean z1, Set<CommitRowRef> set1, @NotNull GraphSource bsv1,
	                             @NotNull Set<CommitId> set2, final boolean z2, @NotNull LazyLogResult brg1,
	                             @NotNull LogProgress hr, @Nullable Project j, @NotNull TagGroupConfig c1,
	                             @NotNull BranchStatus bbs1, @Nullable LogRenameInfo dh,
	                             @NotNull CommitFactory bra1, @NotNull ProgressMonitor j1)
	{
		// Each listed node and each of its parents is copied once, through the map. list2 keeps
		// the originals in first-seen order, and the second pass copies their state using the map.
		// For example, with list [A, B] where B is A's parent, B is copied while handling A, and
		// the B entry in the list then reuses that copy.
		if (z2) {
			// Use independent copies of the nodes
			final Map<LogCommit, LogCommit> map = new HashMap<LogCommit, LogCommit>();
			List<LogCommit> list1 = new ArrayList<LogCommit>(list);
			list = new ArrayList<LogCommit>();

			List<LogCommit> list2 = new ArrayList<LogCommit>();
			for (LogCommit e : list1) {
				LogCommit e1 = map.get(e);
				if (e1 == null) {
					e1 = bra1.copyCommit(e);
					map.put(e, e1);
					list2.add(e);
				}
				list.add(e1);

				for (LogCommit e2 : e.getParents()) {
					if (map.get(e2) == null) {
						map.put(e2, bra1.copyCommit(e2));
						list2.add(e2);
					}
				}
			}
			for (LogCommit e : list2) {
				bra1.copyCommitState(e, Assertions.notNull(map.get(e)), map);
			}
		}
		GraphModel.checkUnique(list);
		assignOrder(list);
		FileRevision.prepareNodes(list);

		// Only the node ids of the boundary refs are passed on.
		Set<NodeId> set3 = new HashSet<NodeId>();
		for (CommitRowRef vb1 : set1) {
			set3.add(vb1.getNode());
		}
		final ControlPair se = brg1.compute(j1);
		// A filter description is attached only when options were given.
		final AppliedLogFilter q = d1 != null ? new AppliedLogFilter(d1, s) : null;
		return new FileRevision(mp1, list, set, z, q, z1, set3, bsv1,
				(GroupSettings) se.first, (RowOptions) se.second, hr, set2, j, c1, bbs1, dh);
	}

	private static void assignOrder(List<LogCommit> list)
	{
		// The smallest order among the listed nodes. Boundary parents are then placed below it.
		long l = Long.MAX_VALUE;
		List<LogCommit> list1 = new ArrayList<LogCommit>();
		for (LogCommit e : list) {
			l = Math.min(l, e.getOrder());
			for (LogCommit e1 : e.getParents()) {
				if (e1.isBoundary() && !list1.contains(e)) {
					list1.add(e1);
				}
			}
		}

		// The set makes each boundary parent count once. Orders decrease in encounter order, so
		// with a minimum of 5 and boundaries X then Y, X gets 4 and Y gets 3.
		Set<LogCommit> set = new HashSet<LogCommit>();
		for (LogCommit e : list1) {
			if (set.add(e)) {
				e.setOrder(--l);
			}
		}
	}

	/**
	 * Attaches the ref infos of the node's commit to the node.
	 */
	private static void linkNode(LogCommit e, @NotNull CommentGraph<CommitId, GitRef> sk, @NotNull CommentGraph<CommitId, GitRef> sk1,
	                             @NotNull Map<GitRef, CommitId> map,
	                             @NotNull Map<GitRef, TagInfo> map1, @Nullable GitRef we1,
	                             @Nullable CommitGraphView bbd1)
	{
		// Nodes without a target commit, or whose commit has no refs in the given graph, get an
		// empty list.
		CommitId lz1 = e.getTargetId();
		if (lz1 == null) {
			e.setRefs(Collections.<CommitRowRef>emptyList());
			return;
		}
		if (sk.parentsOf(lz1).size() <= 0) {
			e.setRefs(Collections.<CommitRowRef>emptyList());
			return;
		}

		e.setRefs(buildLinks(lz1, sk, sk1, map, map1, we1, bbd1));
	}

	/**
	 * Creates the ref infos for the given commit.
	 */
	private static List<CommitRowRef> buildLinks(@NotNull CommitId lz1, @NotNull CommentGraph<CommitId, GitRef> sk,
	                                           @NotNull CommentGraph<CommitId, GitRef> sk1, @NotNull Map<GitRef, CommitId> map,
	                                           @NotNull Map<GitRef, TagInfo> map1, @Nullable GitRef we1,
	                                           @Nullable CommitGraphView bbd1)
	{
		// Refs come from the first graph. The second graph only decides the head entry's flag.
		Set<GitRef> set = sk.parentsOf(lz1);
		Set<GitRef> set1 = sk1.parentsOf(lz1);

		List<CommitRowRef> list = new ArrayList<CommitRowRef>();
		GitRef we2 = null;
		boolean z = false;
		// Refs are sorted with RefBranchComparator. A head ref is held back and never listed
		// inline. If several appear, the last in sorted order wins.
		for (GitRef we3 : CollectionUtils.sorted(set, RefBranchComparator.COMPARATOR)) {
			if (we3.isHead()) {
				we2 = we3;
			} else {
				// Every non-head ref must have a target in the map. Otherwise the assertion fails.
				CommitId lz2 = Assertions.notNull(map.get(we3));
				boolean z3 = Objects.equals(lz2, lz1);
				boolean z4 = Objects.equals(we1, we3);
				z |= z4;

				list.add(createInfo(we3, lz2, z4, GitRef.isMetaRef(we3),
						z3, TagInfo.hasPgpSignature(map1.get(we3)), bbd1));
			}
		}
		// The head entry is added, at the end, only when the current head ref was not already
		// listed among the other refs.
		if (we2 != null && !z) {
			list.add(createInfo(we2, Assertions.notNull(map.get(we2)), true,
					false, set1.contains(we2), false, bbd1));
		}
		return list;
	}

	/**
	 * Walks the first-parent chain from the start commit and assigns the commit states.
	 */
	private static void assignStates(@NotNull List<LogCommit> list, @Nullable CommitId lz1,
	                                 @Nullable GitRef we1, @Nullable BranchState bdg1,
	                                 @NotNull CommitGraphView bbd1)
	{
		LogCommit e = null;

		// Without a start commit nothing is assigned, not even DONE.
		if (lz1 == null) {
			return;
		}

		// There is no break, so the last node whose target matches is used.
		for (LogCommit e1 : list) {
			if (Objects.equals(lz1, e1.getTargetId())) {
				e = e1;
			}
		}
		GitRef we2 = TrackingState.resolveTarget(we1, bbd1, bdg1);
		CommitId lz2 = we2 != null ? bbd1.commitOf(we2) : null;

		// When an upstream commit resolves, the ids collected from the start to that end form the
		// set used to mark EXCLUDED.
		Set<CommitId> set = null;
		if (lz2 != null) {
			CommitRangeCollector bbt1 = new CommitRangeCollector(bbd1);
			bbt1.addStart(lz1);
			bbt1.addEnd(lz2);

			List<CommitId> list1 = new ArrayList<CommitId>();
			bbt1.collect(list1, null, null, false);
			set = new HashSet<CommitId>(list1);
		}

		CommitStatus a1 = CommitStatus.NONE;
		LogCommit e1 = e;
		// Walks first parents. Boundary nodes count as having no parents, which ends the walk.
		// Once EXCLUDED, a node stays that way. A merge seen while NONE switches to ACTIVE, which
		// then holds for the rest of the chain. For example, H(1 parent) to M(2 parents) to P
		// gives NONE, ACTIVE, ACTIVE.
		while (e1 != null) {
			int w = e1.isBoundary() ? 0 : e1.getParentCount();
			CommitId lz3 = e1.getTargetId();
			if (set != null && lz3 != null && !set.contains(lz3)) {
				a1 = CommitStatus.EXCLUDED;
			} else if (w >= 2 && a1 == CommitStatus.NONE) {
				a1 = CommitStatus.ACTIVE;
			}
			e1.setStatus(a1);
			List<LogCommit> list1 = e1.getParents();

			e1 = w >= 1 && list1.size() >= 1 ? list1.get(0) : null;
		}

		// Every node with a target that the walk left without a status is marked DONE.
		for (LogCommit e2 : list) {
			if (e2.getTargetId() != null && e2.getStatus() == null) {
				e2.setStatus(CommitStatus.DONE);
			}
		}
	}

	@NotNull
	private static CommitRowRef createInfo(GitRef we1, CommitId lz1, boolean z,
	                                     boolean z1, boolean z2, boolean z3, @Nullable CommitGraphView bbd1)
	{
		// Tracking info exists only when a graph view is given. buildPath's nodes pass null, so
		// they get no upstream.
		RefTrackingInfo y = bbd1 != null ? bbd1.infoOf(we1) : null;
		GitRef upstream = y != null ? y.getUpstream() : null;
		Integer ahead = y != null ? y.getAhead() : null;
		// Zero counts become null, so only a real difference is shown.
		if (ahead != null && ahead == 0) {
			ahead = null;
		}
		Integer behind = y != null ? y.getBehind() : null;
		if (behind != null && behind == 0) {
			behind = null;
		}
		// A signature type is set only for git-svn refs. The signed or plain choice comes from the
		// tag signature flag.
		return new CommitRowRef(we1, lz1, z, z1, z2,
				we1.isGitSvn() ? (z3 ? SignatureType.signed : SignatureType.plain) :
						null, upstream, ahead, behind);
	}

	private static void checkSingleHead(@NotNull FileRevision o)
	{
		boolean flag = false;
		for (LogCommit e : o.getNodes()) {
			if (e.isHead()) {
				Assertions.check(!flag);
				flag = true;
			}
		}
	}

	/**
	 * The link is skipped if it is already there, or if e1 already reaches e, which would close a
	 * cycle.
	 */
	static void addParent(LogCommit e, LogCommit e1, Set<LogCommit> set)
	{
		if (e.getParents().contains(e1)) {
			return;
		}
		if (reaches(e1, e, set)) {
			return;
		}

		e.linkParent(e1);
	}

	/**
	 * Breadth-first search from e for e1. Nodes outside the set can still be the match, but their
	 * links are not followed. The search follows both regular and extra parents, and the visited
	 * set keeps each node to one visit.
	 */
	private static boolean reaches(LogCommit e, LogCommit e1, Set<LogCommit> set)
	{
		List<LogCommit> list = new LinkedList<LogCommit>();
		list.add(e);
		Set<LogCommit> set1 = new HashSet<LogCommit>();

		while (list.size() > 0) {
			LogCommit e2 = list.remove(0);
			if (!set1.add(e2)) {
				continue;
			}
			if (e2 == e1) {
				return true;
			}

			// Don't follow links from nodes that are not part of this history
			if (!set.contains(e2)) {
				continue;
			}

			list.addAll(e2.getParents());

			List<LogCommit> star = e2.getExtraParents();
			if (star != null) {
				list.addAll(star);
			}
		}
		return false;
	}

	/**
	 * @param commitCount the repository size
	 * @return the cache strategy determined by the property value.
	 * If the property is equal to 'auto', caching is enabled for repositories that are not large.
	 */
	private static boolean shouldCacheCommits(int commitCount)
	{
		String property = filterCommitCacheProp.get();
		if ("always".equals(property)) {
			return true;
		} else if ("never".equals(property)) {
			return false;
		} else if (!"auto".equals(property)) {
			logger.warn("Invalid value '" + property +
					"' for property 'log.graph.filterCommitCache'.");
		}

		// 'auto' or invalid value
		return commitCount < 100000;
	}
}
