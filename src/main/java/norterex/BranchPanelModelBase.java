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

    private boolean following;

    /**
     * The first call reads the state from the host model and follows its changes; later calls
     * read it again.
     */
    @Override
    protected void update() {
        if (following) {
            updateState();
            return;
        }
        following = true;
        init();
    }

    /**
     * Whether the host model holds ref items for the component, e.g. listed changes or a detail
     * target; a component that works on such items says so.
     */
    protected boolean hasRefItems( @NotNull T context ) {
        return false;
    }
}
