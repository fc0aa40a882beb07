/*
 * Combo box that shows each BookmarkRequest by its ref name; getLabel casts every element to
 * BookmarkRequest, so an item of any other type fails with a ClassCastException.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class BranchRefCombo extends ComboBase {

    BranchRefCombo(UpdateBranchDialog dialog, String label, Composite parent) {
        super(label, parent);
        owner = dialog;
    }

    @NotNull
    protected String getRefName(@NotNull BookmarkRequest ref) {
        return ref.getRefName();
    }

    @Override
    @NotNull
    protected String getLabel(@NotNull Object element) {
        return getRefName((BookmarkRequest) element);
    }

    final UpdateBranchDialog owner;

}
