/*
 * Tests a graph node's changeset path against the given path predicate; a node without changeset
 * info never matches.
 */
package norterex;

import java.util.function.Predicate;

final class NodeFileMatcher implements FileMatcher<GraphRef>
  {
    @Override
    public boolean matches(GraphRef node, Predicate<RepoPath> matcher) {
      HgChangeset info = node.getInfo();
      if (info == null) return false;
      return matcher.test(info.getPath());
    }
  }
