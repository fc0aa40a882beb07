package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A hunk of lines of the blamed file at one commit path. It knows the node list it belongs to, the
 * node it originates from (itself until the blame found an older origin) and the range of nodes
 * it continues in the primary and in the originating previous node list.
 */
public final class BlameHunkNode {
    @NotNull
    private final BlameNodeList nodes;
    private final int uniqueIndex;
    @NotNull
    private BlameHunkNode originatingNode = this;
    private boolean inProgress = true;
    @Nullable
    private BlameNodeList primaryPreviousNodes;
    @Nullable
    private BlameHunkNode primaryPreviousFromNode;
    @Nullable
    private BlameHunkNode primaryPreviousToNode;
    @Nullable
    private BlameNodeList originatingPreviousNodes;
    @Nullable
    private BlameHunkNode originatingPreviousFromNode;
    @Nullable
    private BlameHunkNode originatingPreviousToNode;

    BlameHunkNode(@NotNull BlameNodeList nodes, int uniqueIndex) {
        this.nodes = nodes;
        this.uniqueIndex = uniqueIndex;
    }

    @NotNull
    public BlameNodeList getNodes() {
        return nodes;
    }

    @NotNull
    public BlameCommit getCommit() {
        return nodes.getCommit();
    }

    @NotNull
    public PathAtCommit getCommitPath() {
        return getCommit().getCommitPath();
    }

    public int getUniqueIndex() {
        return uniqueIndex;
    }

    @NotNull
    public BlameHunkNode getOriginatingNode() {
        return originatingNode;
    }

    @NotNull
    public BlameNodeList getOriginatingNodes() {
        return originatingNode.getNodes();
    }

    @NotNull
    public BlameCommit getOriginatingCommit() {
        return originatingNode.getCommit();
    }

    /**
     * True until the origin of the hunk is known.
     */
    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Records where the hunk originates; the node is done afterwards.
     */
    public void setOrigin(@NotNull BlameHunkNode originatingNode) {
        this.originatingNode = originatingNode;
        this.inProgress = false;
    }

    /**
     * Records the range of nodes of the primary previous node list this hunk continues.
     */
    public void setPrimaryPrevious(@NotNull BlameNodeList previousNodes, @NotNull BlameHunkNode fromNode, @Nullable BlameHunkNode toNode) {
        this.primaryPreviousNodes = previousNodes;
        this.primaryPreviousFromNode = fromNode;
        this.primaryPreviousToNode = toNode;
    }

    /**
     * Records the range of nodes of the originating previous node list this hunk continues.
     */
    public void setOriginatingPrevious(@NotNull BlameNodeList previousNodes, @NotNull BlameHunkNode fromNode, @NotNull BlameHunkNode toNode) {
        this.originatingPreviousNodes = previousNodes;
        this.originatingPreviousFromNode = fromNode;
        this.originatingPreviousToNode = toNode;
    }

    @Nullable
    public BlameNodeList getPrimaryPreviousNodes() {
        return primaryPreviousNodes;
    }

    @Nullable
    public BlameHunkNode getPrimaryPreviousFromNode() {
        return primaryPreviousFromNode;
    }

    @Nullable
    public BlameHunkNode getPrimaryPreviousToNode() {
        return primaryPreviousToNode;
    }

    @Nullable
    public BlameNodeList getOriginatingPreviousNodes() {
        return originatingPreviousNodes;
    }

    @Nullable
    public BlameHunkNode getOriginatingPreviousFromNode() {
        return originatingPreviousFromNode;
    }

    @Nullable
    public BlameHunkNode getOriginatingPreviousToNode() {
        return originatingPreviousToNode;
    }

    @Override
    public String toString() {
        return "#" + uniqueIndex + " " + getCommitPath();
    }
}
