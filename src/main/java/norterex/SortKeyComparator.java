/*
 * Orders CommitId objects by their getKey values, cast to Comparable. A single shared INSTANCE
 * exists, and other argument types throw ClassCastException.
 */
package norterex;

import java.util.Comparator;

public final class SortKeyComparator implements Comparator
{
  public static final Comparator INSTANCE = new SortKeyComparator();

  private SortKeyComparator()
  {
  }

  @Override
  public int compare(Object o1, Object o2)
  {
    return compareKeys((CommitId)o1, (CommitId)o2);
  }

  public int compareKeys(CommitId commitId, CommitId commitId2)
  {
    return Comparators.compare((Comparable)commitId.getKey(), (Comparable)commitId2.getKey());
  }
}
