/*
 * Declares accept, taking an int type and a GraphFactory, returning a boolean.
 */
package norterex;

public interface GraphVisitor {
  boolean accept(int type, GraphFactory graph);
}
