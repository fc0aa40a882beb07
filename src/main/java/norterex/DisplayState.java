package norterex;

/**
 * Whether a view takes part in the actions of its window; it is the content state a repository
 * tab gives its project frame.
 */
public enum DisplayState implements AbstractTreeBase {
    ACTIVE,
    INACTIVE
}
