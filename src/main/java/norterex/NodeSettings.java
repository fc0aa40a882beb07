package norterex;

/**
 * How the nodes of a commit tree are built; the log windows use the defaults. The graph viewers
 * take them as their node options.
 */
public final class NodeSettings extends NodeOptions {
    public static final NodeSettings DEFAULT = new NodeSettings();

    private NodeSettings() {
    }
}
