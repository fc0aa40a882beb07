package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action bound to a node: enabled while accepts allows the node, and processing it when run.
 * Subclasses override the hooks under the names they know them by: accepts or isApplicable for the
 * node check, matchesObject or isEnabled for a further enable check, isVisible for visibility, and
 * process, perform or runAction for the work.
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
        node.addListener(this::updateState);
    }

    public NodeFilter(@NotNull GenericNode node, @NotNull RepoView view) {
        this(node);
    }

    protected boolean accepts(@NotNull GenericNode node) {
        return isApplicable(node);
    }

    protected boolean isApplicable(@NotNull GenericNode node) {
        return true;
    }

    protected boolean matchesObject(@NotNull Object node) {
        return isEnabled(node);
    }

    protected boolean isEnabled(@NotNull Object node) {
        return true;
    }

    protected boolean isVisible(@NotNull Object node) {
        return true;
    }

    protected void process(@NotNull Object node) {
        perform(node);
    }

    protected void perform(@NotNull Object node) {
        runAction(node);
    }

    protected void runAction(@NotNull Object node) {
    }

    public boolean matches(@NotNull GenericNode node) {
        return accepts(node) && matchesObject(node);
    }

    public void apply(@NotNull Object node) {
        if (node instanceof GenericNode && matches((GenericNode) node)) {
            process(node);
        }
    }

    @Override
    public final void initialize() {
        updateState();
    }

    public final void updateState() {
        setVisible(isVisible(node));
        setEnabled(matches(node));
    }

    @Override
    protected void refresh() {
        updateState();
    }

    @Override
    protected void execute() {
        apply(node);
    }
}
