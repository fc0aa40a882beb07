/*
 * Work run against a repository with a progress monitor; may return null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface ConfigRunner {
  @Nullable
  Result run(GitRepository repository, ProgressMonitor monitor);
}
