/*
 * Orders repository tree nodes for display. It compares the favorite flag first, but only when the
 * sortFavoritesFirst property is on. It then compares whether each node is a group, then the
 * names, and last the git flag when both nodes are stored repositories.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

import java.util.Comparator;

public final class RepositoryComparator implements Comparator {
  public static final Comparator INSTANCE = new RepositoryComparator();

  /**
   * Read once when the class initializes, so later changes to the property are not seen by this
   * comparator.
   */
  private static final boolean sortFavoritesFirst = new @QPropDescB(key = "repositories.sortFavoritesFirst", def = true, desc = "By default repositories marked as favorites are shown before groups and other repositories. To sort favorite repositories like non-favorite repositories, set this option to `false`.") RepositorySortFavoritesFirstProp().getValue();

  private RepositoryComparator() {
  }

  public int compareNodes(RepositoryNode o1, RepositoryNode o2) {
    final boolean f1 = o1 instanceof StoredRepository && ((StoredRepository) o1).isFavorite();
    final boolean f2 = o2 instanceof StoredRepository && ((StoredRepository) o2).isFavorite();
    if (sortFavoritesFirst) {
      int i = Comparators.compare(f1, f2);
      if (i != 0) return i;
    }

    int i = Comparators.compare(o1 instanceof RepositoryGroup, o2 instanceof RepositoryGroup);
    if (i != 0) return i;

    i = Comparators.compare(o1.getName(), o2.getName());
    if (i != 0) return i;

    // Equal-named stored repositories can still differ by the git flag; for any other pair of
    // nodes, i stays 0 here.
    if (o1 instanceof StoredRepository && o2 instanceof StoredRepository) {
      i = Comparators.compare(((StoredRepository) o1).isGit(), ((StoredRepository) o2).isGit());
    }
    return i;
  }

  @Override
  public int compare(Object o1, Object o2) {
    // Any argument that is not a RepositoryNode causes a ClassCastException.
    return compareNodes((RepositoryNode) o1, (RepositoryNode) o2);
  }
}
