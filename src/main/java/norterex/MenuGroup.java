package norterex;

/**
 * The actions of one group of menu entries, e.g. those of the branches view, looked up by command
 * key.
 */
@FunctionalInterface
public interface MenuGroup extends ActionMap {
}
