/*
 * Row-level view of a graph node: commit reference, row index, position, children and visibility.
 */
package norterex;

import java.util.List;

public interface GraphRowInfo {
  CommitId getRef();

  int getRowIndex();

  long getPositionAsLong();

  List getChildren();

  boolean isVisible();
}
