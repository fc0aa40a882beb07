/*
 * Builds a blame model for one file. A history walk from a start commit (HEAD by default) yields a
 * graph of revision nodes whose lines are shared LineNode objects, and generate turns that graph
 * into a BlameModel of per-node line groups and BlameLine entries. A map gives each LineNode at
 * most one BlameLine, so nodes that share a line share its entry. The first and last occurrence
 * order of each line then drive two things: which revision a moved line is attributed to, and the
 * chain of next links to earlier versions. annotate wraps this by checking the path inside a
 * repository environment and then building the window with the file's text encoding.
 */
package norterex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;

import norterex.BlameModel.BlameLine;
import norterex.LineGraph.RevisionNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Annotator {
	private static final JdkLogger log = LoggerFactory.getLogger("norterex.annotate.generator");
	private final ClientConfig gitRepo;
	private final GitRepository gitAccess;
	private final int flags;

	@Nullable
	public static BlameWindow annotate(
		@NotNull DataSource source,
		@Nullable CommitId startCommitId,
		@NotNull RepoServices context,
		@NotNull ProgressDisplay sub,
		@NotNull ProgressMonitor monitor,
		@NotNull DialogParent parent
	) throws MissingCredentialsException, OperationFailedException {
		log.debug("Annotate " + source);
		ClientFactory view = context.getLogger();

		BlameModel model;
		// The environment closes when this try ends, so the walk and the model build both run
		// inside it; only the encoding lookup and the window creation run after.
		try (RepositoryClientEnvironment environment = view.openEnvironment(source.getRepository(), 0, false, parent)) {
			LocalGitRepository repo = environment.getRepositoryHandle();

			// the file must exist at the start commit, or at HEAD if there is none
			FileModeInfo mode = OpenLogOperation.findLogEntry(repo, source.getPath(), startCommitId);
			// Any mode other than FILE is refused, and the message says whether the start commit
			// or HEAD was checked.
			if (mode != FileModeInfo.FILE) {
				throw new OperationFailedException(source.getPath() + " is no file at commit " + (startCommitId != null ? "start" : "HEAD"));
			}

			Annotator generator = new Annotator(new ClientConfig(source.getRepository().getRootDirectory()), repo.getGitRepo());
			model = generator.generate(source.getPath(), startCommitId, sub, monitor);
		}

		String encoding = GitTextFormat.getEncodingName(source, view.getClient(false, parent).getGitExecutable());

		// Window creation runs on the UI thread via ResourceManager.call; the title gets an "@" plus the
		// shortened commit id only when a start commit was given.
		return ResourceManager.call(() -> {
			return new BlameWindow(source, model, BlameStrings.getBlameForLabel(source.getPath().getName() + (startCommitId != null ? "@" + CommitIdFormat.shorten(startCommitId) : "")), context, encoding);
		});
	}

	/**
	 * Uses the walk builder's default flags.
	 */
	private Annotator(ClientConfig gitRepo, GitRepository gitAccess) {
		this(gitRepo, gitAccess, PathWalkBuilder.DEFAULTS.getFlags());
	}

	public Annotator(ClientConfig gitRepo, GitRepository gitAccess, int flags) {
		this.gitRepo = gitRepo;
		this.gitAccess = gitAccess;
		this.flags = flags;
	}

	/**
	 * The references filled by the listener are read right after walk returns, so this relies on
	 * the listener having been called during the walk.
	 */
	public BlameModel generate(
		@NotNull RepoPath path,
		@Nullable CommitId anchorId,
		@NotNull ProgressDisplay customizer,
		@NotNull ProgressMonitor monitor
	) throws MissingCredentialsException, OperationFailedException {
		// without a start commit, annotate from HEAD
		if (anchorId == null) {
			anchorId = this.gitAccess.requireHeadCommit();
		}

		AnchorInfo anchor = PathWalkBuilder.resolveAnchor(this.gitRepo, new PathAtCommit(anchorId, path), null, this.gitAccess);
		TreeWalkContext walkContext = TreeWalkContext.DEFAULT;
		PathWalkBuilder walkBuilder = new PathWalkBuilder(anchor.getStartPoint(), anchorId, true, walkContext, false, StandardCharsets.UTF_8, this.flags);
		NodeCache nodeCache = NodeCacheManager.getInstance().getNodeCache(this.gitAccess.getDirectoryPath());
		AtomicReference<LineGraph> resultRef = new AtomicReference<>();
		AtomicReference<Map> mapRef = new AtomicReference<>();
		AnnotateListener listener = new AnnotateListener(this, resultRef, mapRef, customizer);

		walkBuilder.walk(
			this.gitAccess,
			nodeCache,
			listener,
			monitor
		);
		LineGraph root = resultRef.get();
		Map nodeById = mapRef.get();

		BlameModel result = new BlameModel(false);
		Charset charset = root.getCharset();
		// Each revision comes with its commit, for the author and date the window shows.
		CommitReader commits = this.gitAccess.newDefaultWalk();
		try {
		// Turns the walk's revision info into a BlameRevision on request, taking commit id and
		// path from the node and the commit itself from the shared reader; the reader must
		// therefore stay open while the map is used, which the try/finally ensures.
		LazyMap nodeMap = new LazyMap((Function<RevisionInfo, BlameRevision>) (node) -> {
			return new BlameRevision(node.getCommitId(), node.getFile().getPath(), GitRepository.findCommit(commits, node.getCommitId()));
		});
		Map<RevisionNode, RevisionLines> groupedNodes = new HashMap<>();
		Set<BlameRevision> seenNodes = new HashSet<>();

		// move on while the adjacent node holds the very same lines
		RevisionNode firstNode;
		RevisionNode lastRow;
		// lastRow is the next candidate; with root R, an adjacent A holding R's exact line
		// objects, and then B that differs, firstNode stops at A.
		for (firstNode = root.findNode(root.getRootPosition().getRef()); firstNode != null; firstNode = lastRow) {
			lastRow = firstNode.getAdjacent(true);
			if (lastRow == null || !sameLines(firstNode, lastRow)) {
				break;
			}
		}

		// Walks back the other way from firstNode and gives every node its own line group in the
		// model, in walk order.
		for (RevisionNode node = firstNode; node != null; node = node.getAdjacent(false)) {
			BlameRevision nodeGroup = (BlameRevision)nodeMap.get(node.getRevision());
			groupedNodes.put(node, result.createLines(nodeGroup));
			seenNodes.add(nodeGroup);
		}

		Map<LineNode, BlameLine> lineMap = new HashMap<>();
		// Starts at -1 so that a graph with no lines yields zero-length occurrence arrays below.
		int lineCount = -1;

		for (RevisionNode node = firstNode; node != null; node = node.getAdjacent(false)) {
			RevisionLines lineGroup = groupedNodes.get(node);
			BlameRevision nodeGroup = lineGroup.getRevision();

			for (int i = 0; i < node.getLineCount(); ++i) {
				LineNode model = node.getLine(i);
				// Nodes that did not touch a line share its LineNode, so the map creates its
				// BlameLine once and the later nodes only add the existing entry to their own
				// group.
				BlameLine entry = lineMap.get(model);
				if (entry == null) {
					RevisionInfo original = model.getRevision();
					BlameRevision originalGroup = original != null ? (BlameRevision)nodeMap.get(original) : null;

					entry = new BlameLine(model.getContent(), result, charset);
					// The line's own revision can be null, which leaves the entry without one; the
					// current revision is that of the node where the line was first met.
					entry.setRevision(originalGroup);
					entry.setCurrentRevision(nodeGroup);
					entry.setRange(model.getRange());
					entry.complete();
					lineMap.put(model, entry);
					// Tracks the highest line index, which sizes the occurrence arrays.
					lineCount = Math.max(entry.getIndex(), lineCount);
				}

				lineGroup.addLine(entry);
			}
		}

		RevisionLines[] firstOccurs = new RevisionLines[lineCount + 1];
		Arrays.fill(firstOccurs, null);
		RevisionLines[] lastOccurs = new RevisionLines[lineCount + 1];
		Arrays.fill(lastOccurs, null);

		// For each line index, record the group with the lowest and the highest order that
		// contains it; a line present in groups with orders 2, 5 and 3 gets first 2 and last 5.
		for (BlameRevision sourceRef : result.getRevisions()) {
			RevisionLines sourceSection = result.getLines(sourceRef);
			int refTime = sourceSection.getOrder();

			for (int i = 0; i < sourceSection.getLineCount(); ++i) {
				int id = sourceSection.getLine(i).getIndex();
				if (firstOccurs[id] == null || refTime < firstOccurs[id].getOrder()) {
					firstOccurs[id] = sourceSection;
				}

				if (lastOccurs[id] == null || refTime > lastOccurs[id].getOrder()) {
					lastOccurs[id] = sourceSection;
				}
			}
		}

		for (RevisionNode node = firstNode; node != null; node = node.getAdjacent(false)) {
			for (int i = 0; i < node.getLineCount(); ++i) {
				LineNode model = node.getLine(i);
				BlameLine entry = lineMap.get(model);
				LineNode sourceModel = model.getSourceLine();
				RevisionNode sourceNode = model.getSourceNode();
				// When the line's source lies in another node and that source's revision has a
				// different origin, the source revision is shown for the line and the former one
				// is kept as its original revision.
				if (sourceModel != null && sourceNode != null) {
					BlameRevision destRef = Assertions.notNull(entry.getRevision());
					BlameRevision sourceRef = (BlameRevision)nodeMap.get((RevisionInfo)Assertions.notNull(sourceModel.getRevision()));
					if (!Objects.equals(destRef.getOrigin(), sourceRef.getOrigin())) {
						entry.setRevision(sourceRef);
						entry.setOriginalRevision(destRef);
					}
				}

				LineNode destModel = model.getTargetLine();
				if (destModel != null) {
					BlameLine destEntry = lineMap.get(destModel);
					entry.setMoveTarget(destEntry);
					// The target only points back to this line when it first appears after this
					// line last appears; e.g. last order 3 and target first order 5 link them,
					// while an overlap leaves the target's next unset.
					if (firstOccurs[destEntry.getIndex()].getOrder() > lastOccurs[entry.getIndex()].getOrder()) {
						destEntry.setNext(entry);
					}
				}
			}
		}

		// True when some node's group ended up with no lines; it relaxes both invariant checks
		// below.
		boolean anyMissingOrigin = false;

		for (RevisionNode node = firstNode; node != null; node = node.getAdjacent(false)) {
			if (groupedNodes.get(node).getLineCount() == 0) {
				anyMissingOrigin = true;
				break;
			}
		}

		RevisionNode lastNode = null;

		for (RevisionNode node = firstNode; node != null; node = node.getAdjacent(false)) {
			final RevisionNode savedNode = node;

			for (int i = 0; i < node.getLineCount(); ++i) {
				LineNode model = node.getLine(i);
				final BlameLine entry = lineMap.get(model);
				// Lines of the first node, lines first seen at order 0 and lines already linked as
				// move targets keep their next as it is.
				if (lastNode != null && firstOccurs[entry.getIndex()].getOrder() > 0 && entry.getNext() == null) {
					if (!node.isMerge()) {
						// In a non-merge node, every line still without a next is linked to the
						// entry of the previous node's first line, if that node has any lines.
						if (lastNode.getLineCount() > 0) {
							entry.setNext(lineMap.get(lastNode.getLine(0)));
						}
					} else if (i > 0) {
						// In a merge node, line i-1 of the node's own group is the entry for
						// node.getLine(i-1), since lines were added in node order.
						RevisionLines beforeEntry = groupedNodes.get(node);
						BlameLine beforeLine = beforeEntry.getLine(i - 1);
						final BlameLine nextEntry = findPrevious(entry, beforeLine, beforeEntry, firstOccurs);

						// Fails, after dumping the graph, when no earlier entry was found and no
						// node is empty.
						checkInvariant(nextEntry != null || anyMissingOrigin, root, nodeById, () -> {
							StringBuilder sb = new StringBuilder();
							sb.append("nextNode != null: ");
							sb.append("node=");
							sb.append(describeLine(model));
							sb.append(";nodes=");
							sb.append(describeNode(savedNode));
							sb.append(";beforeNode=");
							sb.append(describeLine(findLineOwner(beforeLine, lineMap)));
							sb.append(";nextNode=");
							sb.append(describeLine(findLineOwner(nextEntry, lineMap)));
							return sb.toString();
						});
						if (nextEntry != null) {
							entry.setNext(nextEntry);
						}
					} else {
						// The first line of a merge node has no line before it, so the group's
						// later lines are tried in order until one yields an earlier entry.
						RevisionLines follow = groupedNodes.get(node);

						for (int m = 1; m < follow.getLineCount(); ++m) {
							BlameLine f = follow.getLine(m);
							BlameLine nextEntry = findPrevious(entry, f, follow, firstOccurs);
							if (nextEntry != null) {
								entry.setNext(nextEntry);
								break;
							}
						}

						checkInvariant(entry.getNext() != null || anyMissingOrigin, root, nodeById, () -> {
							StringBuilder sb = new StringBuilder();
							sb.append("node.getNextNode() != null: ");
							sb.append("node=");
							sb.append(describeLine(model));
							sb.append(";nodes=");
							sb.append(describeNode(savedNode));
							return sb.toString();
						});
					}
				}
			}

			lastNode = node;
		}

		// The model has just been built, so it starts out unmodified.
		result.setModified(false);
		return result;
		} finally {
			commits.close();
		}
	}

	@Nullable
	private static LineNode findLineOwner(@Nullable BlameLine lineEntry, @NotNull Map groupedLines) {
		if (lineEntry == null) {
			return null;
		}

		for (LineNode line : (Set<LineNode>) groupedLines.keySet()) {
			if (groupedLines.get(line) == lineEntry) {
				return line;
			}
		}

		return null;
	}

	@Nullable
	private static String describeLine(@Nullable LineNode line) {
		return line == null ? null : line.getLabel() + "[" + line.getIndex() + "]";
	}

	@Nullable
	private static String describeNode(@Nullable RevisionNode node) {
		return node == null ? null : node.getLabel() + "[" + node.getIndex() + "]";
	}

	/**
	 * The graph dump and the message supplier run only when the condition fails, so passing checks
	 * build no strings.
	 */
	private static void checkInvariant(boolean b, LineGraph root, Map nodeById, Supplier<String> messageGen) {
		if (!b) {
			LineGraphDumper.dump(root, nodeById);
			Assertions.check(false, messageGen.get());
		}
	}

	/**
	 * Lines are compared by reference, not content, so equal text in distinct LineNode objects
	 * counts as different.
	 */
	private static boolean sameLines(RevisionNode first, RevisionNode next) {
		if (first.getLineCount() != next.getLineCount()) {
			return false;
		} else {
			for (int i = 0; i < first.getLineCount(); ++i) {
				if (first.getLine(i) != next.getLine(i)) {
					return false;
				}
			}

			return true;
		}
	}

	@Nullable
	private static BlameLine findPrevious(@NotNull BlameLine lineEntry, @NotNull BlameLine origin, RevisionLines originGroup, RevisionLines[] firstOccurs) {
		BlameLine originEntry = origin.getNext();
		if (originEntry == null) {
			originEntry = origin;
		}

		int originTime = firstOccurs[originEntry.getIndex()].getOrder();
		if (originTime < firstOccurs[lineEntry.getIndex()].getOrder()) {
			Assertions.assertTrue(originTime < originGroup.getOrder());
			return originEntry;
		} else {
			return null;
		}
	}
}
