package norterex;

/**
 * Builds a tree builder writing its output to the given sink.
 */
public interface BuilderFactory {

	TreeBuilder createBuilder (NodeFactory2 factory, NodeMatcher matcher, Sink sink);

}
