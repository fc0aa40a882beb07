package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base for components that hang off a BranchPanelModel host.
 */
public abstract class BranchPanelModelBase extends ModelComponent {
    protected BranchPanelModelBase( @NotNull BranchPanelModel hostModel ) {
        super(hostModel);
    }
}
