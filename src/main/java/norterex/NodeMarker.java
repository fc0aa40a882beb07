package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A node of a log tree that a node color scheme gives a marker (e.g. the phase of a changeset).
 */
public interface NodeMarker extends ViewNode, LabeledNode {
    /** The commit the node stands for; null for a node known only by name. */
    @Nullable
    CommitId getCommitId();
}
