/*
 * Decides whether an entry counts as a root ref in the given graph model.
 */
package norterex;

public interface RootRefMatcher {
   boolean isRootRef(SortableEntry entry, GraphModel model);
}
