/*
 * Resolves the auxiliary ref for a branch in a repository, falling back to a configurable default
 * ref, and asks for rescans of the roots a subclass supplies. resolveRef looks up the
 * per-repository RefResolver through the context and, when that finds nothing, consults the value
 * held in auxiliaryRefProperty. One scan counter, guarded by the instance lock, answers both
 * getLastScanId and getLastIndex for every path. rescanRoots hands the RepositoryRefresher one
 * refresh request per matching node.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;
import com.miratra.norterex.RepoContext;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractRefResolver implements AuxiliaryRefSource, RootRefResolver, IndexStore {
    private final RepositoryRefresher scanner;
    private final RepoContext repositoryFactory;
    /**
     * Shared by every root: the setter takes no path and the getter ignores its argument. Reads
     * and writes both hold the instance lock.
     */
    private int lastScanId;
    /**
     * Read on each fallback in resolveRef, so a changed value applies to the next lookup; null
     * means no default is configured.
     */
    private final StringProperty auxiliaryRefProperty = new @QPropDescS(key = "journal.defaultAuxiliaryRef", needsRestart = false, desc = "Use this property to set a default auxiliary ref for new branches in the Journal (for which no auxiliary ref has been configured yet). Use the full ref name, like `refs\\/heads\\/auxiliary`.") AuxiliaryRefProperty(this);

    /**
     * Supplies the roots that rescanRoots walks, read again on each call.
     */
    protected abstract List<RepoModel> getRoots();

    protected AbstractRefResolver(@NotNull RepositoryRefresher scanner, @NotNull RepoContext context) {
        if (scanner == null) {
            AbstractRefResolver.failNotNull(0);
        }
        if (context == null) {
            AbstractRefResolver.failNotNull(1);
        }

        this.scanner = scanner;
        this.repositoryFactory = context;
    }

    @Override
    @Nullable
    public GitRef resolveRef(@NotNull Path path, @Nullable GitRef ref, @Nullable BranchState status, @NotNull RefDatabase refDatabase) {
        if (path == null) {
            AbstractRefResolver.failNotNull(2);
        }
        if (refDatabase == null) {
            AbstractRefResolver.failNotNull(3);
        }

        // Fetches the resolver kept for this repository path; the chain assumes the path has a
        // registered repository state.
        RefResolver refResolver = this.repositoryFactory.getServices().getRepositoryStates().get(path).getRefResolver();
        GitRef resolvedRef = RefResolver.resolve(refResolver, ref, status);
        // Falls back to the configured default auxiliary ref if the repository knows it.
        if (resolvedRef == null && ref != null && !refResolver.hasAuxiliaryRef(ref)) {
            String auxiliaryRef = this.auxiliaryRefProperty.getValue();
            // A configured name that is missing from refDatabase is ignored, and the null
            // resolvedRef is returned.
            if (auxiliaryRef != null) {
                GitRef auxiliaryRefName = GitRef.of(auxiliaryRef);
                if (refDatabase.getRefNames().contains(auxiliaryRefName)) {
                    // Example: the property is refs/heads/auxiliary, that ref is in refDatabase,
                    // and the branch has no auxiliary ref. The mapping is stored here, so the next
                    // call for that branch finds it through hasAuxiliaryRef and does not reach
                    // this fallback.
                    refResolver.setAuxiliaryRef(ref, auxiliaryRefName);
                    return auxiliaryRefName;
                }
            }
        }
        return resolvedRef;
    }

    @Override
    public synchronized int getLastScanId(@NotNull Path rootDir) {
        if (rootDir == null) {
            AbstractRefResolver.failNotNull(4);
        }
        return this.lastScanId;
    }

    /** The snapshots of a root are numbered by its scans. */
    @Override
    public int getLastIndex(@NotNull Path repository) {
        // Delegates to the shared counter, so every repository reports the same index.
        return getLastScanId(repository);
    }

    /** The resolver keeps no snapshots of its own: none is found. */
    @Nullable
    @Override
    public Object load(@NotNull Path repository, @NotNull CommitId commit, @Nullable Object settings, @Nullable TrackingConfig tracking) {
        return null;
    }

    @Override
    public synchronized void setLastScanId(int lastScanId) {
        this.lastScanId = lastScanId;
    }

    @Override
    public void rescanRoots(@Nullable Path pathToConfig) {
        // A null pathToConfig schedules every node of every root; otherwise only nodes whose path
        // equals it are scheduled, which may be none.
        for (RepoModel composite : this.getRoots()) {
            for (ModelNode model : composite.getNodes()) {
                if (pathToConfig != null && !pathToConfig.equals(model.getPath())) continue;
                // Each matching node gets its own request, holding one SINGLE change at the node's
                // key and no completion callback.
                this.scanner.scheduleRefreshWithCallback(
                        composite,
                        Collections.singletonList(
                                new PathChange(model.getKey(), ChangeKind.SINGLE)
                        ),
                        false,
                        true,
                        false,
                        null
                );
            }
        }
    }

    /**
     * Always throws IllegalArgumentException; the switch picks from n the argument text placed in
     * the message.
     */
    private static void failNotNull(int n) {
        Object[] objectArray = new Object[1];
        switch (n) {
            default: {
                objectArray[0] = "0";
                break;
            }
            case 1: {
                objectArray[0] = "1";
                break;
            }
            case 3: {
                objectArray[0] = "3";
            }
        }
        String string = String.format("Argument %s for @NotNull parameter must not be null", objectArray);
        throw new IllegalArgumentException(string);
    }
}
