/*
 * Declares one method, createGraph, which returns an untyped Object.
 */
package norterex;

public interface GraphFactory {
  Object createGraph();
}
