package norterex;

/**
 * How the nodes of a commit tree are built; the log windows use the defaults.
 */
public final class NodeSettings {
    public static final NodeSettings DEFAULT = new NodeSettings();

    private NodeSettings() {
    }
}
