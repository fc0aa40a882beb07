package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The graph of the commits of a blame position, in graph order, together with the tag groups its
 * refs are shown with.
 */
public final class BlameCommitGraph {
    @NotNull
    private final List<BlameCommitRow> nodes;
    @NotNull
    private final TagGroupConfig tagGroupConfig;

    public BlameCommitGraph(@NotNull List<BlameCommitRow> nodes, @NotNull TagGroupConfig tagGroupConfig) {
        this.nodes = new ArrayList<>(nodes);
        this.nodes.sort(new CommitComparator());
        this.tagGroupConfig = tagGroupConfig;
    }

    /**
     * The graph of the file versions by their commit and path: a node for each version, the one
     * the root was blamed at marked as selected.
     */
    @NotNull
    public static BlameCommitGraph build(@NotNull Map files, @NotNull BlamePosition root) {
        List<BlameCommitRow> nodes = new ArrayList<>();
        for (Object value : files.values()) {
            BlameFileVersion info = (BlameFileVersion) value;
            NodeRole role = info.getCommitRef().equals(root.getRootRef()) ? NodeRole.selected : NodeRole.history;
            nodes.add(new VersionNode(info, role, root));
        }
        return new BlameCommitGraph(nodes, TagGroupConfig.empty);
    }

    /**
     * The nodes in graph order, or newest first.
     *
     * @param highlights if given, only the nodes of the highlighted commits
     */
    @NotNull
    public List<BlameCommitRow> getNodes(@Nullable HistoryHighlightSets highlights, boolean newestFirst) {
        List<BlameCommitRow> result = new ArrayList<>();
        for (BlameCommitRow node : nodes) {
            if (highlights == null || highlights.getState(node.getCommitId()) != null) {
                result.add(node);
            }
        }
        if (newestFirst) {
            Collections.reverse(result);
        }
        return result;
    }

    /**
     * The rows the blame table shows for the graph: its commits, newest first.
     */
    @NotNull
    public List layout(@Nullable BlameFilter filter, @NotNull BlameViewSettings options) {
        return getNodes(null, true);
    }

    @NotNull
    public TagGroupConfig getTagGroupConfig() {
        return tagGroupConfig;
    }

    /**
     * The node of one file version.
     */
    private static final class VersionNode implements BlameCommitRow {
        @NotNull
        private final BlameFileVersion info;
        @NotNull
        private final NodeRole role;
        @NotNull
        private final BlamePosition position;
        @Nullable
        private GitCommitInfo commit;

        VersionNode(@NotNull BlameFileVersion info, @NotNull NodeRole role, @NotNull BlamePosition position) {
            this.info = info;
            this.role = role;
            this.position = position;
        }

        @Override
        @NotNull
        public Object getRowKey() {
            return info.getCommitRef();
        }

        @Override
        @NotNull
        public BlamePosition getRepository() {
            return position;
        }

        @Override
        @NotNull
        public CommitId getCommitId() {
            return info.getCommitRef().getCommitId();
        }

        @Override
        @Nullable
        public String getPath() {
            return info.getCommitRef().getRef().getNativePath();
        }

        @Override
        @Nullable
        public PersonInfo getPerson() {
            return commit != null ? commit.getAuthor() : null;
        }

        @Override
        @NotNull
        public List getRefNames() {
            return Collections.emptyList();
        }

        @Override
        @Nullable
        public BlamedLine getLine() {
            return null;
        }

        @Override
        public void setCommit(@Nullable GitCommitInfo commit) {
            this.commit = commit;
        }

        @Override
        @NotNull
        public NodeRole getRole() {
            return role;
        }

        @Override
        @NotNull
        public PathAtCommit getCommitRef() {
            return info.getCommitRef();
        }

        @Override
        @NotNull
        public BlameFileVersion getCommitInfo() {
            return info;
        }

        @Override
        @NotNull
        public List<RefDecoration> getDecorations() {
            return Collections.emptyList();
        }
    }
}
