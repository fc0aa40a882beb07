package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The plain preview: it adds no panels of its own around the file view.
 */
final class PreviewViewFactoryImpl implements PreviewViewFactory {

    /** No panel; the file view fills the preview. */
    @Override
    @Nullable
    public Control createViewControl(@NotNull Composite container) {
        return null;
    }

    /** No panel in the compact form either. */
    @Override
    @Nullable
    public Control createCompactControl(@NotNull Composite container) {
        return null;
    }
}
