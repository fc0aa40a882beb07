/*
 * Factory that stores five collaborators and builds a new RootSelectorPanel from them on each
 * createPanel call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RootSelectorPanelFactory extends PanelFactoryBase {
    private final ClientConfig clientConfig;

    private final RefGraphContext branchSource;

    private final ChooserTreeModel modelFactory;

    private final UiContext uiContext;

    private final DialogParent context;

    /**
     * A null in any argument is rejected with IllegalArgumentException, numbered from 0 in
     * declaration order, before any field is set.
     */
    public RootSelectorPanelFactory(
            @NotNull ClientConfig clientConfig,
            @NotNull RefGraphContext branchSource,
            @NotNull ChooserTreeModel modelFactory,
            @NotNull UiContext uiContext,
            @NotNull DialogParent context) {
        super();
        if (clientConfig == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        } else if (branchSource == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        } else if (modelFactory == null) {
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
        } else if (uiContext == null) {
            throw new IllegalArgumentException("Argument 3 for @NotNull parameter must not be null");
        } else if (context == null) {
            throw new IllegalArgumentException("Argument 4 for @NotNull parameter must not be null");
        } else {
            this.clientConfig = clientConfig;
            this.branchSource = branchSource;
            this.modelFactory = modelFactory;
            this.uiContext = uiContext;
            this.context = context;
        }
    }

    @Override
    protected Dialog createPanel() {
        // Every call builds a fresh panel and nothing is cached. The arguments are reordered: the
        // tree model goes second and the graph context third, the reverse of this constructor.
        return new RootSelectorPanel(clientConfig, modelFactory, branchSource, uiContext, context);
    }
}
