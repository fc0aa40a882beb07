/*
 * Holds two shared comparators, the case-sensitive hierarchical order and the natural order, and
 * sorts collections of paths by handing one of them to CollectionUtils.sorted.
 */
package norterex;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Base class for path comparators.
 */
public abstract class PathOrder implements Comparator {

  public static final PathOrder CASE_SENSITIVE = new CaseSensitivePathOrder();

  public static final PathOrder NATURAL = new NaturalPathOrder();

  public static List sorted(Collection paths) {
    return CollectionUtils.sorted(paths, CASE_SENSITIVE);
  }

  @Deprecated
  public static List sortedNatural(Collection paths) {
    return CollectionUtils.sorted(paths, NATURAL);
  }

  PathOrder() {
  }
}
