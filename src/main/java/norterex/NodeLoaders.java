package norterex;

/**
 * The node options a log cache is built with.
 */
final class NodeLoaders {

    static final NodeOptions DEFAULT = NodeOptions.DEFAULT;

    private NodeLoaders() {
    }
}
