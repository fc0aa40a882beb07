package norterex;

/**
 * Path order that compares path strings unless both paths are absolute.
 */
class NaturalPathOrder extends PathOrder {

  @Override
  public int compare(Object o1,
                     Object o2) {
    return compareNatural((RepoPath)o1, (RepoPath)o2);
  }

  /**
   * Performs a hierarchical comparison for absolute paths, otherwise compares the path strings.
   */
  public int compareNatural(RepoPath a,
                            RepoPath b) {
    if (a.isAbsolute() && b.isAbsolute()) {
      return RepoPath.compare(a, b, false);
    }
    // Plain string comparison, where a separator '/' sorts by its own character code.
    return Comparators.compare(a.getPath(), b.getPath());
  }
}
