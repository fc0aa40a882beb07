package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog that shows a selector tree; which refs the tree shows is decided through the
 * selector key, a filter whose queries go to the tree model's selection.
 */
public abstract class SelectorPanelBase extends AbstractDialog {

    @NotNull
    private final TreeModelBase treeModel;
    @NotNull
    private final ListenerHub selectorKey;

    protected SelectorPanelBase(@NotNull TreeModelBase treeModel, @NotNull ListenerHub selectorKey, @Nullable DialogParent parent) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE, null, null, null, parent);
        this.treeModel = treeModel;
        this.selectorKey = selectorKey;
    }

    /** The filter the selector tree is built with. */
    @NotNull
    protected final BranchFilter getSelectorKey() {
        return selectorKey;
    }

    /**
     * Registers the selector under its key, which names its help and stored size, with its
     * default width.
     */
    protected final void addSelector(@NotNull String key, int width, @NotNull UiContext uiContext) {
        setHelp(key, width, uiContext);
    }
}
