package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base for components that hang off a BranchPanelModel host; T is the host's model type, for
 * subclasses that name it.
 */
public abstract class BranchPanelModelBase<T extends BranchPanelModel> extends ModelComponent {
    protected BranchPanelModelBase( @NotNull BranchPanelModel hostModel ) {
        super(hostModel);
    }
}
