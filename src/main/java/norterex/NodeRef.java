/*
 * Identifies a node by a commit id key and an int index.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeRef {
  @NotNull
  public CommitId getKey();
  public int getIndex();
}
