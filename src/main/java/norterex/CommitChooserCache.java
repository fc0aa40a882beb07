/*
 * Keeps one branch cache for reuse by the commit chooser.
 */
package norterex;

public final class CommitChooserCache {
    private static final int maxCacheSize = Settings.getInt("logchooser.cache", 0, Integer.MAX_VALUE,
            10000);
    private BranchCache cached;

    public BranchCache getChooser(DataSource dataSource, boolean force) {
        // A new cache is built when none exists, when forced, when the data source differs, or
        // when the cached limit exceeds the maximum; otherwise the same instance comes back.
        if (cached == null || force || !DataSource.isSame(cached.getStorage(), dataSource)
                || cached.getLimit() > maxCacheSize) {
            cached = new BranchCache(dataSource.getRepository(), RepoPath.ROOT, null);
        }
        return cached;
    }
}
