/*
 * Sort key that orders find-object items by their display text.
 */
package norterex;

class TextSortKey extends StringSortKey<FindObjectItem> {

  final FindObjectAction parent;

  TextSortKey(FindObjectAction parent) {
    this.parent = parent;
  }

  @Override
  protected String getText(FindObjectItem rowInfo) {
    return rowInfo.text;
  }

}
