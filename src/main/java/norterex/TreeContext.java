package norterex;

/**
 * The tree a node is rendered in or a model is built for; handed through to the handlers of the
 * tree's rows.
 */
public interface TreeContext {
}
