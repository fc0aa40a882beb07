package norterex;

/**
 * A node of a log tree that a node color scheme gives a marker (e.g. the phase of a changeset).
 */
public interface NodeMarker extends ViewNode, LabeledNode {
}
