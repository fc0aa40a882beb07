package norterex;

/**
 * Told when the context of a view changed.
 */
@FunctionalInterface
public interface ContextListener {
    void contextChanged();
}
