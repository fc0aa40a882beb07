/*
 * Supplies a set of repository path prefixes; EMPTY always supplies none.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

public interface PrefixProvider {
  Set<RepoPath> getPrefixes();

  public static final PrefixProvider EMPTY = () -> Collections.emptySet();
}
