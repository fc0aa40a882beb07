package norterex;

/**
 * The content a project frame shows: the tree of its project view.
 */
public interface AbstractTreeBase extends ContentPanel {
}
