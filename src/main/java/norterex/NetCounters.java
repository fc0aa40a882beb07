package norterex;

/**
 * Statistics of a commit net: how often it was rebuilt, walked the whole cache and changed refs.
 */
final class NetCounters {

    int rebuildCount;
    int fullCacheCount;
    long operationCount;

    @Override
    public String toString() {
        return "rebuilds=" + rebuildCount + ", full cache walks=" + fullCacheCount + ", operations=" + operationCount;
    }
}
