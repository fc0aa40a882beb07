package norterex;

/**
 * A handler tried in turn for a default action; it reports whether it handled the action.
 */
@FunctionalInterface
public interface Section {
    boolean execute();
}
