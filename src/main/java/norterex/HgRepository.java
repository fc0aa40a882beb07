package norterex;

/**
 * The layout of a Mercurial repository's admin directory.
 */
public final class HgRepository {

    public static final RepoPath hgDir = RepoPath.fromRelative(".hg");
    public static final RepoPath storeDir = RepoPath.fromRelative(".hg/store");
    /** Held while the working directory is changed. */
    public static final RepoPath wlockPath = RepoPath.fromRelative(".hg/wlock");
    /** Held while the store is changed. */
    public static final RepoPath lockPath = RepoPath.fromRelative(".hg/store/lock");

    private HgRepository() {
    }
}
