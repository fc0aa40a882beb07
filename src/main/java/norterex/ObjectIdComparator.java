/*
 * Raw Comparator that orders ShaObjectId values by their own compareTo; any other argument type
 * fails the cast.
 */
package norterex;

import java.util.Comparator;

final class ObjectIdComparator implements Comparator {
  public int compareIds(ShaObjectId id1, ShaObjectId id2) {
    return id1.compareTo(id2);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareIds((ShaObjectId) o1, (ShaObjectId) o2);
  }
}
