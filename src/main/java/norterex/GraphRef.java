/*
 * Represents one row node of the commit graph, keyed by either a commit id or a name, with its
 * changeset info and the refs collected on it. It keeps two separate link structures: parent and
 * child commit lists, which addParent keeps symmetric, and a set of linked tree children, which
 * RefGraphSorter highlights. The static factories create fresh nodes, and copyInto moves fields
 * and links between copies through an old-to-new map. Ref queries scan the collected refs on each
 * call and build new sets.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GraphRef extends GraphRowNode implements CommitRef, RefLabel, CommitGraphRow {
    private final String name;
    private Set linkedRefs;
    private HgChangeset info;
    private final List parents = new ArrayList();
    private final List childCommits = new ArrayList();

    public static GraphRef ofCommit(@NotNull CommitId commitId, boolean filter) {
        return new GraphRef(commitId, null, filter);
    }

    /**
     * A named node has no commit id and starts out marked stale.
     */
    public static GraphRef ofName(@NotNull String name) {
        GraphRef self = new GraphRef(null, name, true);
        self.markStale();
        return self;
    }

    /**
     * Keeps the commit id, name and changeset info but takes the leaf flag from the argument; copy
     * below leaves the info out.
     */
    public static GraphRef copyWith(GraphRef node, boolean leaf) {
        GraphRef self = new GraphRef(node.getCommitId(), node.name, leaf);
        if (node.info != null) {
            self.setInfo(node.info);
        }

        return self;
    }

    public static GraphRef copy(@NotNull GraphRef node) {
        return new GraphRef(node.getCommitId(), node.name, node.isLeaf());
    }

    /**
     * Every node in node1's link set must already have its copy in map, or the assertion fails.
     * node2 ends up referring to the same changeset object as node1.
     */
    public static void copyInto(GraphRef node1, GraphRef node2, Map map) {
        GraphRowNode.copyFields(node1, node2, map);
        if (node1.linkedRefs != null) {
            node2.linkedRefs = new HashSet();
            // Links point to the copies of the linked nodes.
            for (GraphRef linked : (Set<GraphRef>) node1.linkedRefs) {
                node2.linkedRefs.add((GraphRef) Assertions.assertNotNull((GraphRef)map.get(linked)));
            }
        } else {
            node2.linkedRefs = null;
        }

        node2.info = node1.info;
    }

    private GraphRef(@Nullable CommitId commitId, @Nullable String refName, boolean leaf) {
        super(commitId, leaf);
        // Exactly one of commit id and name must be given; the XOR fails when both are null or
        // both are set.
        Assertions.assertTrue(commitId == null ^ refName == null);
        this.name = refName;
    }

    @Override
    @NotNull
    public final Object getKey() {
        CommitId commitId = this.getCommitId();

        return commitId != null ? commitId : this.name;
    }

    public boolean hasName() {
        return this.name != null;
    }

    @Override
    @Nullable
    public String getRefName() {
        return this.info != null ? this.info.getAuthor() : null;
    }

    @Override
    @Nullable
    public LogEntry getRecord() {
        return this.info != null ? this.info.getRecord() : null;
    }

    @Override
    protected void collectRefs(List list) {
        super.collectRefs(list);
    }

    @Override
    protected void setPosition(int position) {
        super.setPosition(position);
    }

    /**
     * Reaches the superclass addChild. Both addChild overrides route through here, so every child
     * is cast to GraphRef first.
     */
    protected void copyFrom(GraphRef node) {
        super.addChild(node);
    }

    public final boolean hasActiveItem() {
        // True as soon as any collected ref is active; a node with no collected refs gives false.
        for (StyleKey item : (List<StyleKey>) this.getCollectedRefs()) {
            if (item.isActive()) {
                return true;
            }
        }

        return false;
    }

    @Nullable
    public String getName() {
        return this.name;
    }

    public boolean isLinkedTo(GraphRef other) {
        return this.linkedRefs != null && this.linkedRefs.contains(other);
    }

    /**
     * Only a node already among the tree children can be linked, and the set absorbs a repeated
     * link.
     */
    public void addLink(GraphRef other) {
        Assertions.assertTrue(this.getChildren().contains(other));
        if (this.linkedRefs == null) {
            this.linkedRefs = new HashSet();
        }

        this.linkedRefs.add(other);
    }

    @Nullable
    public String getDescription() {
        return this.info != null ? this.info.getSubject() : null;
    }

    /**
     * The parent commits' nodes as the graph builder links them, also those the graph filters out.
     */
    @NotNull
    public List getParents() {
        return parents;
    }

    /**
     * The child commits' nodes, linked with their parents; not the tree children of getChildren,
     * which the graph model numbers after its rows.
     */
    @NotNull
    public List getChildCommits() {
        return childCommits;
    }

    /**
     * Records the edge in both directions, so the parent's child list stays in step. Calling this
     * twice adds the edge twice, since both sides are lists.
     */
    void addParent(@NotNull GraphRef parent) {
        parents.add(parent);
        parent.childCommits.add(this);
    }

    public HgChangeset getInfo() {
        return this.info;
    }

    public Set getBookmarks() {
        Set bookmarks = new HashSet();
        for (RefEntry entry : (List<RefEntry>) this.getCollectedRefs()) {
            if (entry.getType() == RefType.bookmark) {
                bookmarks.add(new BookmarkRequest(entry.getName()));
            }
        }

        return bookmarks;
    }

    @Nullable
    public BookmarkRequest getHeadRef() {
        // Returns the first collected ref marked as head, or null when there is none.
        for (RefEntry entry : (List<RefEntry>) this.getCollectedRefs()) {
            if (entry.isHead()) {
                return new BookmarkRequest(entry.getName());
            }
        }

        return null;
    }

    @NotNull
    public Set getBranches(boolean includeClosed) {
        Set branches = new HashSet();
        for (RefEntry entry : (List<RefEntry>) this.getCollectedRefs()) {
            RefType type = entry.getType();
            // Closed branches count only when includeClosed is set; bookmarks and other ref types
            // are never included.
            if (type == RefType.branch || includeClosed && type == RefType.branch_closed) {
                branches.add(new BookmarkRequest(entry.getName()));
            }
        }

        return branches;
    }

    void setInfo(HgChangeset value) {
        this.info = value;
    }

    @Override
    protected void addChild(GraphRowNode node) {
        // A child that is not a GraphRef fails with ClassCastException.
        this.copyFrom((GraphRef)node);
    }

    @Override
    protected void addChild(TreeNodeBase node) {
        this.copyFrom((GraphRef)node);
    }
}
