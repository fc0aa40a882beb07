package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The state of a compare preview that its actions follow: the path whose content is being loaded,
 * or null while the preview is idle.
 */
public final class PreviewContext extends GenericNode {

    @Nullable
    private RepoPath path;

    /** The path being loaded, null while no load is running. */
    @Nullable
    public RepoPath getPath() {
        return path;
    }

    public void setPath(@Nullable RepoPath path) {
        this.path = path;
        fireChanged();
    }

    /** Forgets the path of an earlier load, e.g. when another item is selected. */
    public void reset() {
        setPath(null);
    }

    /** Whether the preview is idle, so its actions may run. */
    public boolean isActive() {
        return path == null;
    }
}
