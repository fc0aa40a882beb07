package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The history of a file's lines: one node per revision of the file, newest first, each with its
 * lines. A line unchanged between two revisions is the same line node in both.
 */
public final class LineGraph {

    /**
     * A revision of the file with its lines.
     */
    public static final class RevisionNode {
        private final int index;
        private final RevisionInfo revision;
        private final boolean merge;
        private final List<LineNode> lines = new ArrayList<>();
        @Nullable
        private RevisionNode newer;
        @Nullable
        private RevisionNode older;

        RevisionNode(int index, @NotNull RevisionInfo revision, boolean merge) {
            this.index = index;
            this.revision = revision;
            this.merge = merge;
        }

        public int getIndex() {
            return index;
        }

        @NotNull
        public RevisionInfo getRevision() {
            return revision;
        }

        @NotNull
        public String getLabel() {
            return revision.getCommitId().getValue().substring(0, 7);
        }

        public boolean isMerge() {
            return merge;
        }

        public int getLineCount() {
            return lines.size();
        }

        @NotNull
        public LineNode getLine(int index) {
            return lines.get(index);
        }

        /**
         * The next newer revision (true) or the next older one (false).
         */
        @Nullable
        public RevisionNode getAdjacent(boolean newer) {
            return newer ? this.newer : this.older;
        }

        void addLine(@NotNull LineNode line) {
            lines.add(line);
        }

        void setOlder(@NotNull RevisionNode older) {
            this.older = older;
            older.newer = this;
        }
    }

    private final Charset charset;
    private final AnchorInfo rootPosition;
    private final Map<String, RevisionNode> nodes = new LinkedHashMap<>();

    LineGraph(@NotNull Charset charset, @NotNull AnchorInfo rootPosition) {
        this.charset = charset;
        this.rootPosition = rootPosition;
    }

    @NotNull
    public Charset getCharset() {
        return charset;
    }

    /**
     * Where the walk started: the newest revision.
     */
    @NotNull
    public AnchorInfo getRootPosition() {
        return rootPosition;
    }

    @Nullable
    public RevisionNode findNode(@NotNull CommitId commit) {
        return nodes.get(commit.getValue());
    }

    /**
     * The revisions, newest first.
     */
    @NotNull
    public List<RevisionNode> getNodes() {
        return Collections.unmodifiableList(new ArrayList<>(new java.util.LinkedHashSet<>(nodes.values())));
    }

    void add(@NotNull RevisionNode node) {
        nodes.put(node.getRevision().getCommitId().getValue(), node);
    }

    /**
     * Lets the node also be found by another commit, e.g. the start commit that did not change
     * the file.
     */
    void alias(@NotNull CommitId commit, @NotNull RevisionNode node) {
        nodes.putIfAbsent(commit.getValue(), node);
    }
}
