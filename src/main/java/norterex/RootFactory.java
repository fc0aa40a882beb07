/*
 * Builds a RepositoryRoot from the values gathered by RepositoryRoot.openWithFactory, letting
 * callers supply a subclass; open passes a factory that calls the plain constructor.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

public interface RootFactory {
  RepositoryRoot createRoot(final Path rootPath,
      final CommitId headCommit, final RevisionTree headTree,
      int headRevision, final RootValidity validity, final RepositoryState state,
      final boolean loaded, final BookmarkRequest headBranch,
      final BookmarkRequest currentBranch, final List entries,
      final DirSettings settings, final RootFilters filters,
      final RootFlags flags);
  }
