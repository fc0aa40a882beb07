package norterex;

/**
 * The branch tree category under which pull request nodes are grouped.
 */
public final class NullHost extends BranchCategory {

    public NullHost() {
        super("Pull Requests", BranchTreeProvider.PLUGINS_ORDER, null);
    }
}
