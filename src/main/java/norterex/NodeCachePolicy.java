package norterex;

/**
 * How the node cache is updated before refs are collected: the same as any other update of the
 * cache, so this names UpdateListener's default.
 */
final class NodeCachePolicy {

    static final UpdateListener DEFAULT = UpdateListener.DEFAULT;

    private NodeCachePolicy() {
    }
}
