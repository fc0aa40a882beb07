/*
 * Builds the graph of blame node lists for one blame run, keeping one BlameNodeList per
 * PathAtCommit, and supplies the running counters its nodes draw from. Callers register each path
 * with addNode, wire lists together with linkToParent and reassignNodes, and then call finish
 * once. addNode asserts that finish has not yet run. The option flags, charset and root position
 * are fixed at construction and only read back. When asked, finish walks every hunk node and
 * checks that its back-references point into the node lists they name.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlameBuilder {
    private final boolean ignoreWhitespace;
    private final boolean followMoves;
    private final Charset charset;
    private final AnchoredPoint rootPosition;
    /**
     * Every path passed to addNode, in call order; it is appended before the duplicate check runs.
     */
    private final List commitPaths;
    /**
     * One node list per path; addNode asserts that a path is never added twice.
     */
    private final Map nodesByPath;
    /**
     * The first BlameCommit recorded for each path; a later addNode for the same path swaps in
     * this commit for the one it was given.
     */
    private final Map originalNodes;
    private boolean finished;
    /**
     * Shared sequence handed out by nextCounter, starting at 0.
     */
    private long counter;
    private int nodeCount;
    /**
     * Position given to each new node list: the first addNode passes 0, the second 1, and so on.
     */
    private int positionCount;

    public BlameBuilder(boolean ignoreWhitespace, boolean followMoves, Charset charset, @NotNull AnchoredPoint rootPosition) {
        this.ignoreWhitespace = ignoreWhitespace;
        this.followMoves = followMoves;
        this.charset = charset;
        this.rootPosition = rootPosition;
        this.commitPaths = new ArrayList();
        this.nodesByPath = new HashMap();
        this.originalNodes = new HashMap();
    }

    @NotNull
    public BlameAnchor getRootInfo() {
        return this.rootPosition.getAnchor();
    }

    @NotNull
    public AnchoredPoint getRootPosition() {
        return this.rootPosition;
    }

    public List getCommitPaths() {
        return this.commitPaths;
    }

    public boolean isIgnoreWhitespace() {
        return this.ignoreWhitespace;
    }

    public boolean isFollowMoves() {
        return this.followMoves;
    }

    public Charset getCharset() {
        return this.charset;
    }

    /**
     * Post-increment, so the first call returns 0 and each later call returns one more.
     */
    public long nextCounter() {
        return this.counter++;
    }

    @Nullable
    public BlameNodeList findNode(@NotNull PathAtCommit commitPath) {
        return (BlameNodeList) this.nodesByPath.get(commitPath);
    }

    @NotNull
    public BlameNodeList getNode(@NotNull PathAtCommit commitPath) {
        // Like findNode, but asserts that the path has been registered instead of returning null.
        return Assertions.nonNull(this.findNode(commitPath));
    }

    public BlameNodeList addNode(
            @NotNull BlameCommit commit,
            boolean blameable,
            boolean headCommit
    ) {
        PathAtCommit commitPath = commit.getCommitPath();
        this.commitPaths.add(commitPath);
        // Keeps the first commit recorded for this path; if one already exists, it replaces the
        // commit passed in.
        BlameCommit existingCommit = (BlameCommit) this.originalNodes.get(commitPath);
        if (existingCommit == null) {
            this.originalNodes.put(commitPath, commit);
        } else {
            commit = existingCommit;
        }

        Assertions.check(!this.nodesByPath.containsKey(commitPath));
        Assertions.check(!this.finished);
        // The position comes from positionCount, incremented here, so positions follow the order
        // of addNode calls.
        BlameNodeList node = new BlameNodeList(
                commit,
                this,
                blameable,
                this.positionCount++,
                headCommit
        );
        this.nodesByPath.put(commitPath, node);
        return node;
    }

    public void linkToParent(@NotNull BlameNodeList node, @Nullable BlameNodeList parent, boolean primary) {
        node.setParent(parent, primary);
    }

    /**
     * Merges originatingNode into primaryNode once, then walks from originatingNode along
     * getParent(false) until it reaches null, pointing each list on the way at primaryNode.
     * Example: with chain A, then B, then C, where C has no such parent, A, B and C all end up
     * with primaryNode as their primary.
     */
    public void reassignNodes(@NotNull BlameNodeList originatingNode, @NotNull BlameNodeList primaryNode) {
        for (primaryNode.mergeFrom(originatingNode); originatingNode != null; originatingNode = originatingNode.getParent(false)) {
            originatingNode.setPrimary(primaryNode);
        }
    }

    /**
     * Marks the builder finished, so later addNode calls fail their assertion, and asserts that a
     * node list exists under the root position's reference. With performConsistencyCheck false it
     * stops there; otherwise it checks every hunk node and returns true once all assertions pass.
     */
    public boolean finish(boolean performConsistencyCheck) {
        Assertions.checkTrue(!this.finished, "!finished");
        this.finished = true;
        Assertions.checkTrue(this.nodesByPath.get(this.rootPosition.getRef()) != null, "commitPathToNodes.get(rootPosition.getCommitPath()) != null");
        if (!performConsistencyCheck) {
            return true;
        } else {
            Map blameNodesToNodesSet = new HashMap();

            PathAtCommit commitPath;
            BlameNodeList node;
            // The put sits in the loop's update clause, so it runs after the body has looked up
            // node. It maps each node list to a set of its hunk nodes for the membership tests
            // below.
            for (Iterator blameHunkNodes = this.nodesByPath.keySet().iterator(); blameHunkNodes.hasNext(); blameNodesToNodesSet.put(node, new HashSet(node.getAll()))) {
                commitPath = (PathAtCommit) blameHunkNodes.next();
                node = (BlameNodeList) this.nodesByPath.get(commitPath);
            }

            Set allNodes = new HashSet();

            for (Iterator i = this.nodesByPath.keySet().iterator(); i.hasNext(); ) {
                commitPath = (PathAtCommit) i.next();
                node = (BlameNodeList) this.nodesByPath.get(commitPath);

                for (int j = 0; j < node.size(); ++j) {
                    BlameHunkNode hunkNode = node.get(j);
                    Assertions.checkNotNull(hunkNode.getCommit(), "node.getCommit()");
                    Assertions.checkNotNull(hunkNode.getNodes(), "node.getNodes()");
                    Assertions.checkNotNull(hunkNode.getOriginatingNode(), "node.getOriginatingNode()");
                    Assertions.checkNotNull(hunkNode.getOriginatingNodes(), "node.getOriginatingNodes()");
                    Assertions.checkNotNull(hunkNode.getOriginatingCommit(), "node.getOriginatingCommit()");
                    // Each hunk node must be fully built, with none still in progress.
                    Assertions.checkTrue(!hunkNode.isInProgress(), "!node.isInProgress()");
                    allNodes.add(hunkNode);
                    BlameHunkNode primaryPreviousFromNode = hunkNode.getPrimaryPreviousFromNode();
                    BlameHunkNode primaryPreviousToNode = hunkNode.getPrimaryPreviousToNode();
                    BlameNodeList primaryPreviousNodes = hunkNode.getPrimaryPreviousNodes();
                    // A primary back-reference must lie in the node list it names; a to-node also
                    // requires a from-node.
                    if (primaryPreviousFromNode != null) {
                        Assertions.checkNotNull(primaryPreviousNodes, "primaryPreviousNodes");
                        Assertions.checkTrue(((Set) blameNodesToNodesSet.get(primaryPreviousNodes)).contains(primaryPreviousFromNode), "blameNodesToNodesSet.get(primaryPreviousNodes).contains(primaryPreviousFromNode)");
                    }

                    if (primaryPreviousToNode != null) {
                        Assertions.checkNotNull(primaryPreviousNodes, "primaryPreviousNodes2");
                        Assertions.checkNotNull(primaryPreviousFromNode, "primaryPreviousFromNode2");
                        Assertions.checkTrue(((Set) blameNodesToNodesSet.get(primaryPreviousNodes)).contains(primaryPreviousToNode), "blameNodesToNodesSet.get(primaryPreviousNodes).contains(primaryPreviousToNode)");
                    }

                    BlameHunkNode originatingPreviousFromNode = hunkNode.getOriginatingPreviousFromNode();
                    BlameHunkNode originatingPreviousToNode = hunkNode.getOriginatingPreviousToNode();
                    BlameNodeList originatingPreviousNodes = hunkNode.getOriginatingPreviousNodes();
                    // When an originating from-node is set, both it and the to-node must belong to
                    // the originating node list.
                    if (originatingPreviousFromNode != null) {
                        Assertions.checkNotNull(originatingPreviousNodes, "originatingPreviousNodes");
                        Assertions.checkTrue(((Set) blameNodesToNodesSet.get(originatingPreviousNodes)).contains(originatingPreviousFromNode), "blameNodesToNodesSet.get(originatingPreviousNodes).contains(originatingPreviousFromNode)");
                        Assertions.checkTrue(((Set) blameNodesToNodesSet.get(originatingPreviousNodes)).contains(originatingPreviousToNode), "blameNodesToNodesSet.get(originatingPreviousNodes).contains(originatingPreviousToNode)");
                    }
                }
            }

            // add returns false when two hunk nodes share a unique index, which fails the
            // assertion.
            Set indices = new HashSet();

            for (BlameHunkNode hunkNode : (Set<BlameHunkNode>) allNodes) {
                Assertions.checkTrue(indices.add(Integer.valueOf(hunkNode.getUniqueIndex())), "indices.add(node.getUniqueIndex())");
            }

            return true;
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Sequence for node indices; getNodeCount reports how many have been handed out so far.
     */
    public int nextNodeIndex() {
        return this.nodeCount++;
    }

    int getNodeCount() {
        return this.nodeCount;
    }

    int getPositionCount() {
        return this.positionCount;
    }
}
