/*
 * Immutable value for one selected ref, holding an optional second ref and flags for head, tag and
 * merge.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemSelection {

  /**
   * Returns the primary ref of each selection in iteration order, leaving out second refs. Every
   * element must be an ItemSelection, otherwise a ClassCastException is thrown. An empty
   * collection gives an empty list.
   */
  public static List itemsOf(Collection selections) {
    List items = new ArrayList();
    for (Iterator it = selections.iterator(); it.hasNext(); ) {
      ItemSelection selection = (ItemSelection) it.next();
      items.add(selection.item);
    }
    return items;
  }

  private final GitRef item;
  private final GitRef secondItem;
  private final boolean isHead;
  private final boolean isTag;
  private final boolean isMerge;

  public ItemSelection(@NotNull GitRef item, @Nullable GitRef secondItem, boolean isHead, boolean isTag, boolean isMerge) {
    this.item = item;
    this.secondItem = secondItem;
    this.isHead = isHead;
    this.isTag = isTag;
    this.isMerge = isMerge;
  }

  public GitRef getItem() {
    return this.item;
  }

  public @Nullable GitRef getSecondItem() {
    return this.secondItem;
  }

  public boolean isHead() {
    return this.isHead;
  }

  public boolean isTag() {
    return this.isTag;
  }

  public boolean isMerge() {
    return this.isMerge;
  }

}
