package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action bound to a node: enabled while accepts allows the node, and processing it when run.
 */
public class NodeFilter extends ActionBase {
    /**
     * Accepts every node and does nothing with it; for walks that need no filter.
     */
    public static final NodeFilter INSTANCE = new NodeFilter(new GenericNode());

    @NotNull
    private final GenericNode node;

    public NodeFilter(@NotNull GenericNode node) {
        this.node = node;
    }

    public NodeFilter(@NotNull GenericNode node, @NotNull RepoView view) {
        this(node);
    }

    protected boolean accepts(@NotNull GenericNode node) {
        return true;
    }

    protected void process(@NotNull Object node) {
    }

    public boolean matches(@NotNull GenericNode node) {
        return accepts(node);
    }

    public void apply(@NotNull Object node) {
        if (node instanceof GenericNode && accepts((GenericNode) node)) {
            process(node);
        }
    }

    public final void initialize() {
        node.addListener(this::updateState);
        updateState();
    }

    public final void updateState() {
        setEnabled(accepts(node));
    }

    @Override
    protected void execute() {
        apply(node);
    }
}
