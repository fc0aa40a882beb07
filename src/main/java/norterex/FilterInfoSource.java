package norterex;

import java.io.IOException;

/**
 * Provides the EOL setting and filter of repository paths.
 */
public interface FilterInfoSource {
  /**
   * Returns a triple of EOL mode, filter name and filtered flag.
   */
  TargetSet getFilterInfo(RepoPath repoPath) throws IOException, OperationFailedException;
}
