package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * The title of a group of check boxes, placed in front of the first one; it is disabled along
 * with that check box.
 */
final class StartupGroup {

    private StartupGroup() {
    }

    @NotNull
    static Label create(@NotNull String title, @NotNull Editor first, @NotNull Composite parent) {
        final Label label = new Label(parent, SWT.NONE);
        label.setText(title.endsWith(":") ? title : title + ":");
        first.getControl().addListener(SWT.Paint, event -> {
            if (!label.isDisposed() && label.getEnabled() != first.getControl().getEnabled()) {
                label.setEnabled(first.getControl().getEnabled());
            }
        });
        return label;
    }
}
