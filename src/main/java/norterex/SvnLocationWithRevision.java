package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * A Subversion location to clone from, with what its repository tells about the branch layout
 * around it: whether it is, or lies in, a standard trunk/branches/tags layout.
 */
public final class SvnLocationWithRevision {

    private static final String TRUNK = "trunk";

    @NotNull
    private final LogRange range;
    @NotNull
    private final SvnBranchLayout layout;
    @Nullable
    private final LogRange rootRange;
    @Nullable
    private final LogRange trunkRange;
    @Nullable
    private final SvnBranchLayout trunkLayout;
    private final boolean standard;

    private SvnLocationWithRevision(@NotNull LogRange range, @NotNull SvnBranchLayout layout, @Nullable LogRange rootRange,
                                    @Nullable LogRange trunkRange, @Nullable SvnBranchLayout trunkLayout, boolean standard) {
        this.range = range;
        this.layout = layout;
        this.rootRange = rootRange;
        this.trunkRange = trunkRange;
        this.trunkLayout = trunkLayout;
        this.standard = standard;
    }

    /**
     * Asks the repository about the layout around the location: a location named "trunk", or one
     * with a "trunk" directory, lies in a standard layout; it is fully standard when "branches"
     * and "tags" exist beside the trunk. A location that does not exist is refused.
     */
    @NotNull
    public static SvnLocationWithRevision create(@NotNull LogRange range, @NotNull SvnAuthCallback auth) throws OperationFailedException {
        final SvnRepositoryProvider provider = SvnRepositoryProvider.create(auth);
        try {
            final RepositoryUrl url = range.getUrl();
            final boolean isTrunk = TRUNK.equals(lastSegment(url.getPath()));
            final RepositoryUrl root = isTrunk ? url.getParent() : url;
            final SVNRepository repository = provider.createRepository(root, false);
            try {
                if (repository.checkPath(isTrunk ? TRUNK : "", -1) == SVNNodeKind.NONE) {
                    throw new SVNException(SVNErrorMessage.create(SVNErrorCode.RA_ILLEGAL_URL, "URL ''{0}'' doesn''t exist", url));
                }
                if (!isTrunk && !isDirectory(repository, TRUNK)) {
                    return new SvnLocationWithRevision(range, SvnBranchLayout.INITIAL, null, null, null, false);
                }
                final boolean standard = isDirectory(repository, "branches") && isDirectory(repository, "tags");
                // the trunk is cloned with the standard layout from the directory that holds it
                return new SvnLocationWithRevision(range, SvnBranchLayout.INITIAL,
                                                   LogRange.of(root), LogRange.of(root), SvnBranchLayout.STANDARD, standard);
            } finally {
                repository.closeSession();
            }
        } catch (SVNCancelException e) {
            throw new CancelledException(e);
        } catch (SVNException e) {
            throw new OperationFailedException(e);
        } finally {
            provider.dispose();
        }
    }

    private static boolean isDirectory(@NotNull SVNRepository repository, @NotNull String path) throws SVNException {
        return repository.checkPath(path, -1) == SVNNodeKind.DIR;
    }

    @NotNull
    private static String lastSegment(@NotNull String path) {
        String p = path;
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /**
     * The location as given.
     */
    @NotNull
    public LogRange getRange() {
        return range;
    }

    /**
     * The branch layout to clone the location as given with.
     */
    @NotNull
    public SvnBranchLayout getLayout() {
        return layout;
    }

    /**
     * The directory that holds trunk, branches and tags, null if the location is not in such a
     * layout.
     */
    @Nullable
    public LogRange getLogRange() {
        return rootRange;
    }

    /**
     * Where to clone from to map trunk, branches and tags (the directory that holds them, with
     * {@link #getTrunkLayout()}), null if the location is not in such a layout.
     */
    @Nullable
    public LogRange getTrunkRange() {
        return trunkRange;
    }

    /**
     * The layout to clone the whole trunk/branches/tags directory with, null if there is none.
     */
    @Nullable
    public SvnBranchLayout getTrunkLayout() {
        return trunkLayout;
    }

    /**
     * Whether branches and tags lie beside the trunk.
     */
    public boolean isStandard() {
        return standard;
    }
}
