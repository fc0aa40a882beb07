/*
 * Builds the WatchedRoot for a repository directory, which may be either a working tree or the
 * .git directory itself. create resolves the admin directory and picks one of two fixed lists of
 * admin subpaths. When the root's .git location differs from the resolved admin directory, it
 * supplies a link resolver that redirects that location to the admin directory. Admin-directory
 * errors surface as IOException.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefreshPathFactory
{

    /**
     * Relative to a working tree: the .git entry itself plus its description, hooks, info,
     * objects, rr-cache and svn children.
     */
    private static final List/*<RepoPath>*/ adminPaths = collectAdminPaths(RepoPath.child(RepoPath.ROOT, ".git"));
    /**
     * The same children directly under the root, used when the root is the admin directory. The
     * root itself is not listed.
     */
    private static final List/*<RepoPath>*/ workingTreePaths = collectAdminPaths(RepoPath.ROOT);

    public static WatchedRoot create(
            final @NotNull Path repositoryRoot,
            final @NotNull WatchFileSystem fileSystem,
            final @NotNull FileChangeListener changeListener
    )
            throws IOException
    {
        try {
            /*
             * Determine if the given repository root is already the administration directory.
             */
            Path adminRoot;
            final Path fileName = repositoryRoot.getFileName();
            // A root named like DOT_GIT must equal the admin directory resolved from its parent;
            // any other root named like DOT_GIT is rejected with IOException.
            if (fileName != null && fileName.toString().equals(LocalGitRepository.DOT_GIT.getName())) {
                adminRoot = LocalGitRepository.resolveAdminDir(repositoryRoot.getParent());
                if (!Objects.equals(repositoryRoot, adminRoot))
                    throw new IOException("No valid admin directory '" + repositoryRoot + "'");
            }
            else
                adminRoot = LocalGitRepository.resolveAdminDir(repositoryRoot);

            // Example: root /r whose admin directory resolves to /r/.git gives false, so
            // adminPaths is used and primaryAdminDir is /r/.git. The flag is true only when the
            // root is the admin directory, and then the paths relative to the root are used.
            final boolean primaryIsWorkingTree = Objects.equals(repositoryRoot, adminRoot);
            final List/*<RepoPath>*/ lfsPaths = primaryIsWorkingTree
                    ? workingTreePaths
                    : adminPaths;

            final Path primaryAdminDir = primaryIsWorkingTree
                    ? repositoryRoot
                    : RepoPath.resolveStrict(repositoryRoot, LocalGitRepository.DOT_GIT);
            // Non-null only when the root's .git location differs from the resolved admin
            // directory. Example: /r/.git resolving to /x/wt gives /x/wt.
            final Path linkedAdminDir = primaryIsWorkingTree || Objects.equals(primaryAdminDir, adminRoot)
                    ? null
                    : adminRoot;

            return WatchedRoot.create(
                    repositoryRoot,
                    FilterOperation.create(repositoryRoot, adminRoot),
                    lfsPaths,
                    fileSystem,
                    resolveLinks(primaryAdminDir, linkedAdminDir),
                    RefsDirectoryIgnoreFilter.INSTANCE,
                    changeListener
            );
        } catch (final OperationFailedException e) {
            // Converts OperationFailedException so that callers only handle IOException.
            throw new IOException(e);
        }
    }

    /**
     * Resolves the primary admin directory once, up front. The returned resolver maps the primary
     * directory, in either its raw or its resolved form, to linkedAdminDir, and resolves every
     * other path as given.
     */
    private static PathLinkResolver resolveLinks(final @Nullable Path primaryAdminDir, final @Nullable Path linkedAdminDir)
            throws IOException
    {
        final Path resolvedPrimaryAdminDir = primaryAdminDir != null
                ? PathLinkResolver.DEFAULT.resolveLink(primaryAdminDir, true)
                : primaryAdminDir;

        return (file, followLinks) -> {
            final Path resolveDir = linkedAdminDir != null && (Objects.equals(resolvedPrimaryAdminDir, file) || Objects.equals(primaryAdminDir, file))
                    ? linkedAdminDir
                    : file;

            return PathLinkResolver.DEFAULT.resolveLink(resolveDir, followLinks);
        };
    }

    /**
     * The starting directory is listed only when it is not the root, followed by the same six
     * fixed child names.
     */
    private static List/*<RepoPath>*/ collectAdminPaths(final @NotNull RepoPath primaryAdminDir)
    {
        final List/*<RepoPath>*/ lfsPaths = new ArrayList();
        if (!primaryAdminDir.isRoot())
            lfsPaths.add(primaryAdminDir);

        lfsPaths.add(RepoPath.child(primaryAdminDir, "description"));
        lfsPaths.add(RepoPath.child(primaryAdminDir, "hooks"));
        lfsPaths.add(RepoPath.child(primaryAdminDir, "info"));
        lfsPaths.add(RepoPath.child(primaryAdminDir, "objects"));
        lfsPaths.add(RepoPath.child(primaryAdminDir, "rr-cache"));
        lfsPaths.add(RepoPath.child(primaryAdminDir, "svn"));
        return lfsPaths;
    }

}
