package norterex;

/**
 * A walk over the nodes of a node cache that gives each node to its consume method; returning
 * false stops the walk. As a {@link UncheckedNodeConsumer} it is walked without the checked exception.
 */
@FunctionalInterface
public interface NodeWalker extends UncheckedNodeConsumer {
}
