package norterex;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Walks the history of a file back from a commit and builds its line graph: a revision node for
 * the start commit and for each earlier commit that changed the file, following first parents and
 * the file's renames.
 * Consecutive revisions are compared line by line; a line unchanged between them is the same
 * line node, and a line is attributed to the oldest revision that holds it.
 */
public final class PathWalkBuilder {

    /**
     * Follow first parents only.
     */
    public static final int FIRST_PARENT = 1;

    /**
     * The walk options.
     */
    public static final class Options {
        private final int flags;
        private final int maxCommits;

        public Options(int flags, int maxCommits) {
            this.flags = flags;
            this.maxCommits = maxCommits;
        }

        public int getFlags() {
            return flags;
        }

        public int getMaxCommits() {
            return maxCommits;
        }
    }

    public static final Options DEFAULTS = new Options(FIRST_PARENT, 10000);

    private final PathAtCommit startPoint;
    private final CommitId anchorId;
    private final boolean includeAnchor;
    private final TreeWalkContext walkContext;
    private final boolean ignoreWhitespace;
    private final Charset charset;
    private final int flags;

    public PathWalkBuilder(@NotNull PathAtCommit startPoint, @NotNull CommitId anchorId, boolean includeAnchor, @NotNull TreeWalkContext walkContext,
                           boolean ignoreWhitespace, @NotNull Charset charset, int flags) {
        this.startPoint = startPoint;
        this.anchorId = anchorId;
        this.includeAnchor = includeAnchor;
        this.walkContext = walkContext;
        this.ignoreWhitespace = ignoreWhitespace;
        this.charset = charset;
        this.flags = flags;
    }

    /**
     * The start of the walk for the file at the commit.
     */
    @NotNull
    public static AnchorInfo resolveAnchor(@NotNull ClientConfig repository, @NotNull PathAtCommit position, @Nullable Object hint, @NotNull GitRepository git) {
        return new AnchorInfo(position);
    }

    /**
     * Walks the history and hands the line graph to the listener.
     */
    public void walk(@NotNull GitRepository git, @NotNull NodeCache nodeCache, @NotNull LineGraphListener listener, @NotNull ProgressMonitor monitor)
            throws OperationFailedException {
        final Repository repository = git.getRepository();
        final RootedRepository root = new ClientConfig(repository.isBare() ? repository.getDirectory().toPath() : repository.getWorkTree().toPath());
        // the file's path in the commit walked, its older name below a rename
        String path = startPoint.getRef().getUnrootedPath();
        final TreeRenameDetector renames = TreeRenameDetector.create(git);
        final AnchorInfo anchor = new AnchorInfo(startPoint);
        final LineGraph graph = new LineGraph(charset, anchor);
        final Map<Object, Object> nodeById = new HashMap<>();
        final RawTextComparator comparator = ignoreWhitespace ? RawTextComparator.WS_IGNORE_ALL : RawTextComparator.DEFAULT;
        int lineIndex = 0;

        try (RevWalk walk = new RevWalk(repository)) {
            RevCommit commit = walk.parseCommit(ObjectId.fromString(anchorId.getValue()));
            ObjectId blob = blobOf(repository, commit, path);
            if (blob == null) {
                throw new OperationFailedException(path + " does not exist in commit " + anchorId.getValue());
            }
            LineGraph.RevisionNode newer = null;
            RawText newerText = null;
            int count = 0;
            while (commit != null && blob != null && count++ < DEFAULTS.getMaxCommits()) {
                if (monitor.isCanceled()) {
                    throw new OperationFailedException("Cancelled");
                }
                // the commit that brought the content: the oldest first-parent ancestor with the same blob
                RevCommit origin = commit;
                RevCommit parent = firstParent(walk, origin);
                while (parent != null && blob.equals(blobOf(repository, parent, path))) {
                    origin = parent;
                    parent = firstParent(walk, origin);
                }
                final boolean isAnchor = newer == null;
                final RevCommit nodeCommit = isAnchor && includeAnchor ? commit : origin;
                final LineGraph.RevisionNode node = new LineGraph.RevisionNode(graph.getNodes().size(),
                        new WalkedRevision(CommitId.fromNonNullId(nodeCommit), new DataSourceImpl(root, RepoPath.fromRelative(path))), nodeCommit.getParentCount() > 1);
                final RawText text = new RawText(repository.open(blob).getBytes());
                if (newer == null) {
                    for (int i = 0; i < text.size(); i++) {
                        node.addLine(new LineNode(lineIndex++, node.getLabel(), text.getString(i)));
                    }
                }
                else {
                    lineIndex = linkLines(Assertions.notNull(newerText), newer, text, node, comparator, lineIndex);
                    newer.setOlder(node);
                }
                graph.add(node);
                nodeById.put(node.getRevision().getCommitId().getValue(), node);
                if (isAnchor && !nodeCommit.equals(commit)) {
                    nodeById.put(anchorId.getValue(), node);
                    graph.alias(anchorId, node);
                }
                listener.setStatus("Walked " + graph.getNodes().size() + " revisions of " + path);
                newer = node;
                newerText = text;
                if (nodeCommit != origin) {
                    // the start commit did not change the file: the commit that did gets a node of its own
                    commit = origin;
                    continue;
                }
                commit = parent;
                if (parent != null && blobOf(repository, parent, path) == null) {
                    // the file came from another path in the parent, as git blame follows a rename
                    final FileChange rename = renames.detectRename(parent.getTree(), origin.getTree(), RepoPath.fromRelative(path));
                    if (rename != null) {
                        path = rename.getOldPath().getUnrootedPath();
                    }
                }
                blob = parent != null ? blobOf(repository, parent, path) : null;
            }
            if (newer != null) {
                // the lines of the oldest revision were introduced there
                for (int i = 0; i < newer.getLineCount(); i++) {
                    final LineNode line = newer.getLine(i);
                    if (line.getRevision() == null) {
                        line.setRevision(newer.getRevision());
                        line.setRange(i, i + 1);
                    }
                }
            }
        } catch (IOException e) {
            throw new OperationFailedException(e);
        }
        final int revisions = graph.getNodes().size();
        listener.onResult(graph, new LineGraphStats(revisions, lineIndex), revisions, lineIndex, nodeById);
    }

    /**
     * Links the lines of the older revision to the newer one's: unchanged lines share the node,
     * the others are new. Lines of the newer revision missing in the older one were introduced by
     * the newer revision.
     */
    private static int linkLines(@NotNull RawText newerText, @NotNull LineGraph.RevisionNode newer, @NotNull RawText olderText,
                                 @NotNull LineGraph.RevisionNode older, @NotNull RawTextComparator comparator, int nextIndex) {
        final EditList edits = new HistogramDiff().diff(comparator, olderText, newerText);
        int index = nextIndex;
        int olderLine = 0;
        int newerLine = 0;
        for (Edit edit : edits) {
            while (olderLine < edit.getBeginA()) {
                older.addLine(newer.getLine(newerLine++));
                olderLine++;
            }
            for (int i = edit.getBeginB(); i < edit.getEndB(); i++) {
                final LineNode line = newer.getLine(i);
                if (line.getRevision() == null) {
                    line.setRevision(newer.getRevision());
                    line.setRange(edit.getBeginB(), edit.getEndB());
                }
            }
            newerLine = edit.getEndB();
            for (int i = edit.getBeginA(); i < edit.getEndA(); i++) {
                older.addLine(new LineNode(index++, older.getLabel(), olderText.getString(i)));
            }
            olderLine = edit.getEndA();
        }
        while (olderLine < olderText.size()) {
            older.addLine(newer.getLine(newerLine++));
            olderLine++;
        }
        return index;
    }

    @Nullable
    private static RevCommit firstParent(@NotNull RevWalk walk, @NotNull RevCommit commit) throws IOException {
        if (commit.getParentCount() == 0) {
            return null;
        }
        return walk.parseCommit(commit.getParent(0));
    }

    @Nullable
    private static ObjectId blobOf(@NotNull Repository repository, @NotNull RevCommit commit, @NotNull String path) throws IOException {
        try (TreeWalk treeWalk = TreeWalk.forPath(repository, path, commit.getTree())) {
            return treeWalk != null ? treeWalk.getObjectId(0) : null;
        }
    }

    /**
     * A revision the walk found.
     */
    private static final class WalkedRevision implements RevisionInfo {
        private final CommitId commitId;
        private final DataSource file;

        WalkedRevision(@NotNull CommitId commitId, @NotNull DataSource file) {
            this.commitId = commitId;
            this.file = file;
        }

        @Override
        @NotNull
        public CommitId getCommitId() {
            return commitId;
        }

        @Override
        @NotNull
        public DataSource getFile() {
            return file;
        }
    }
}
