package norterex;

/**
 * Done when the focused row of a tree changed.
 */
@FunctionalInterface
public interface TreeAction {
    void run();
}
