package norterex;

/**
 * Case-sensitive hierarchical path order.
 */
class CaseSensitivePathOrder extends PathOrder {

  @Override
  public int compare(Object o1,
                     Object o2) {
    return compareCaseSensitive((RepoPath)o1, (RepoPath)o2);
  }

  /**
   * Performs a hierarchical path comparison.
   */
  public int compareCaseSensitive(RepoPath a,
                                  RepoPath b) {
    return RepoPath.compare(a, b, false);
  }
}
