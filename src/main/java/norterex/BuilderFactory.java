/*
 * Factory interface that produces a TreeBuilder from a copier, a matcher and a sink.
 */
package norterex;

public interface BuilderFactory {

	TreeBuilder createBuilder (NodeCopier factory, NodeMatcher matcher, Sink sink);

}
