/*
 * Singleton watch filter that ignores MODIFIED events for directories that REFS_PATH .git/refs
 * strictly prefixes, such as .git/refs/heads. Events for files there, events of other kinds, and
 * events for .git/refs itself still pass.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

class RefsDirectoryIgnoreFilter implements WatchIgnoreFilter
{

    private RefsDirectoryIgnoreFilter()
    {
    }

    final static RefsDirectoryIgnoreFilter INSTANCE = new RefsDirectoryIgnoreFilter();

    private static final RepoPath REFS_PATH = RepoPath.fromRelative(".git/refs");

    @SuppressWarnings("UnusedParameters")
    @Override
    public boolean shallIgnore(final RepoPath path, final ChangeKind kind, final Path watchedFSPath)
    {
        return kind == ChangeKind.MODIFIED && REFS_PATH.isStrictPrefixOf(path) && Files.isDirectory(watchedFSPath);
    }

}
