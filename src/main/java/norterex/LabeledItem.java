/*
 * Pairs an item entry with a label and renders the pair as the label in square brackets, followed
 * by the name of the item's ref.
 */
package norterex;

class LabeledItem {
  final ItemEntry item;
  final ItemLabel label;

  protected LabeledItem(ItemEntry item, ItemLabel label) {
    this.item = item;
    this.label = label;
  }

  @Override
  public String toString() {
    return "[" + label + "] " + item.getRef().getName();
  }
}
