package norterex;

/**
 * How the working tree model of a repository is kept: loaded on demand, or permanently in memory
 * and refreshed in the background.
 */
public enum WorkingTreeCacheMode {
    ondemand,
    permanent
}
