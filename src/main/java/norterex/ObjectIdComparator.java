package norterex;

import java.util.Comparator;

/**
 * Orders IDs by their own compareTo.
 */
final class ObjectIdComparator implements Comparator {
  public int compareIds(ObjectId2 id1, ObjectId2 id2) {
    return id1.compareTo(id2);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareIds((ObjectId2) o1, (ObjectId2) o2);
  }
}
