/*
 * Panel whose control is a ref graph built from the given renderer. During construction it
 * registers a selector under hg.log.rootSelector with 400 and the UI context. Each time it is
 * shown, the graph's current value is set from the client config.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class RootSelectorPanel extends SelectorPanelBase {
    private final ClientConfig clientConfig;
    private final RefGraph rootSelector;

    public RootSelectorPanel(
            @NotNull ClientConfig clientConfig,
            @NotNull TreeModelBase treeModelBase,
            @NotNull RefGraphContext repositoryRenderer,
            @NotNull UiContext uiContext,
            @NotNull DialogParent informationProvider) {
        // The base constructor gets a fresh ListenerHub and runs before the null checks below, so
        // it receives the arguments unchecked.
        super(treeModelBase, new ListenerHub(), informationProvider);
        if (clientConfig == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        } else if (treeModelBase == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        } else if (repositoryRenderer == null) {
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
        } else if (uiContext == null) {
            throw new IllegalArgumentException("Argument 3 for @NotNull parameter must not be null");
        } else if (informationProvider == null) {
            throw new IllegalArgumentException("Argument 4 for @NotNull parameter must not be null");
        } else {
            this.clientConfig = clientConfig;
            // The graph uses the selector key from the base class with the flags true, false,
            // false, and it is created before addSelector is called.
            this.rootSelector =
                    RefGraph.create(repositoryRenderer, getSelectorKey(), true, false, false);
            addSelector("hg.log.rootSelector", 400, uiContext);
        }
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite composite) {
        if (composite == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        // The control comes from the graph; a null result is turned into an IllegalStateException
        // instead of being returned.
        Control control = this.rootSelector.createControl(composite);
        if (control != null) {
            return control;
        }
        throw new IllegalStateException("@NotNull method must not return null");
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Runs after the base onShow, so the graph is pointed at the client config on every show.
        this.rootSelector.setCurrent(this.clientConfig, true);
    }
}
