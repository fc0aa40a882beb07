/*
 * Orders find-object items by the index their order key has in indexMap. Unmapped items get the
 * map size, which places them after any index below it.
 */
package norterex;

import java.util.Map;

class IndexSortKey extends LongSortKey<FindObjectItem> {

  final Map indexMap;
  final FindObjectAction parent;

  IndexSortKey(FindObjectAction parent, Map indexMap) {
    this.parent = parent;
    this.indexMap = indexMap;
  }

  @Override
  protected long indexOf(FindObjectItem rowInfo) {
    Integer index = (Integer) this.indexMap.get(rowInfo.orderKey);
    return index != null ? index.intValue() : this.indexMap.size();
  }

}
