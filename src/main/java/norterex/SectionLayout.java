/*
 * Shows and hides the child controls of one attached composite by their index; each visibility
 * manager it creates holds this layout and one index. Changes made before attach, or after the
 * composite is disposed, are ignored.
 */
package norterex;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the rows (child controls) of a composite be shown and hidden; hidden rows take no space.
 */
public final class SectionLayout {
    @Nullable
    private Composite composite;

    @NotNull
    public VisibilityManager createVisibilityManager(int index) {
        return new VisibilityManager(this, index);
    }

    public void attach(@NotNull Composite composite) {
        this.composite = composite;
    }

    void setVisible(int index, boolean visible) {
        if (composite == null || composite.isDisposed()) {
            return;
        }
        // The index counts the composite's current children in order, so adding or removing a
        // child shifts which row an index names; indexes out of range do nothing.
        Control[] children = composite.getChildren();
        if (index < 0 || index >= children.length) {
            return;
        }
        Control child = children[index];
        child.setVisible(visible);
        Object data = child.getLayoutData();
        if (data instanceof GridData) {
            ((GridData) data).exclude = !visible;
        }
        composite.layout(true, true);
    }
}
