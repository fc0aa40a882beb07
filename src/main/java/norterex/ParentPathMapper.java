/*
 * Maps each repository path to a lower-case copy of it.
 */
package norterex;

class ParentPathMapper extends PathMapper {
  @Override
  public RepoPath map(RepoPath path) {
    return path.copyLowerCase();
  }
}
