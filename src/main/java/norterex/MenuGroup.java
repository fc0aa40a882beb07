package norterex;

/**
 * The action context of one group of menu entries, e.g. those of the branches view.
 */
public interface MenuGroup extends ActionContext {
}
