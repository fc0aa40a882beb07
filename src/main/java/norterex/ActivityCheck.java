package norterex;

/**
 * Asks whether an action that rewrites published history may run.
 */
public interface ActivityCheck {
    boolean canRunAction();
}
