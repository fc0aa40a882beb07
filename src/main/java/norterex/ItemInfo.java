/*
 * Describes an item by an optional owning commit, a never-null list of children and an optional
 * label.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ItemInfo
{
  @Nullable
  EditableCommit getOwner();

  /**
   * @return non-null
   */
  @NotNull
  List getChildren();

  @Nullable
  String getLabel();

}
