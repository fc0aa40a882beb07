/*
 * Kinds of ignore file, each with a flag for inclusion in search; parentDir is the only kind with
 * the flag set to false.
 */
package norterex;

public enum IgnoreFileKind {
  parentDir(false),
  rootDir(true),
  excludesFile(true),
  ;

  public final boolean includedInSearch;

  private IgnoreFileKind(boolean includedInSearch) {
    this.includedInSearch = includedInSearch;
  }
}
