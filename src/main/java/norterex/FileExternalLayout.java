/*
 * Works out how an SVN external can be cloned as a submodule. convert first opens a session and
 * rejects an external that points to a file, then derives the location with its surrounding branch
 * layout. The result keeps that derived range and trunk layout as the primary choice, and the
 * external's original range with the initial branch layout as the secondary one.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * The layouts an SVN external without branch layout of its own can be cloned with as a submodule:
 * primary, the trunk/branches/tags directory around it if it lies in one; secondary, the external's
 * directory alone.
 */
public final class FileExternalLayout {

    @Nullable
    private final LogRange primaryRange;
    @Nullable
    private final SvnBranchLayout primaryBranches;
    @NotNull
    private final LogRange secondaryRange;
    @NotNull
    private final SvnBranchLayout secondaryBranches;

    private FileExternalLayout(@Nullable LogRange primaryRange, @Nullable SvnBranchLayout primaryBranches,
                               @NotNull LogRange secondaryRange, @NotNull SvnBranchLayout secondaryBranches) {
        this.primaryRange = primaryRange;
        this.primaryBranches = primaryBranches;
        this.secondaryRange = secondaryRange;
        this.secondaryBranches = secondaryBranches;
    }

    /**
     * Asks the repository about the external's location.
     *
     * @throws FileExternalException if the external points to a file
     */
    @NotNull
    public static FileExternalLayout convert(@NotNull LogRange range, @NotNull SvnAuthCallback auth)
            throws FileExternalException, CommitWalkException {
        final RepositoryUrl url = range.getUrl();
        final SvnRepositoryProvider provider = SvnRepositoryProvider.create(auth);
        // The session is closed in the inner finally and the provider disposed in the outer one.
        // Both also run when the FileExternalException is thrown, because it is not an
        // SVNException and passes the catch.
        try {
            final SVNRepository repository = provider.createRepository(url, false);
            try {
                // The empty path means the URL's own location, and -1 asks SVNKit for the latest
                // revision.
                if (repository.checkPath("", -1) == SVNNodeKind.FILE) {
                    throw new FileExternalException("'" + url + "' points to a file.");
                }
            } finally {
                repository.closeSession();
            }
        } catch (SVNException e) {
            // Any SVN failure while opening or checking becomes a CommitWalkException carrying the
            // URL and the SVN message.
            throw new CommitWalkException("Cannot access " + url + ": " + e.getMessage());
        } finally {
            provider.dispose();
        }

        final SvnLocationWithRevision location;
        try {
            // Deriving the layout does its own repository access with the same credentials, and a
            // failure there is also reported as a CommitWalkException.
            location = SvnLocationWithRevision.create(range, auth);
        } catch (OperationFailedException e) {
            throw new CommitWalkException("Cannot determine the branch layout of " + url + ": " + e.getMessage());
        }
        // The secondary choice is always the original range with SvnBranchLayout.INITIAL, whatever
        // the derived location turned out to be.
        return new FileExternalLayout(location.getLogRange(), location.getTrunkLayout(), range, SvnBranchLayout.INITIAL);
    }

    @Nullable
    public LogRange getPrimaryRange() {
        return primaryRange;
    }

    @Nullable
    public SvnBranchLayout getPrimaryBranches() {
        return primaryBranches;
    }

    @NotNull
    public LogRange getSecondaryRange() {
        return secondaryRange;
    }

    @NotNull
    public SvnBranchLayout getSecondaryBranches() {
        return secondaryBranches;
    }
}
