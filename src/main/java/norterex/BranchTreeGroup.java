/*
 * Tree content for a named group with a settable index and a sort order.
 */
package norterex;

public interface BranchTreeGroup extends Paintable {
  public String getName();
  public int getIndex();
  public SortOrder getSortOrder();
  public void setIndex(int value);
}
