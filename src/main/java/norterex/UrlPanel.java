package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The part of a URL page that checks the entered URL in the background and shows its progress.
 */
public interface UrlPanel {

    @NotNull
    Control createControl(@NotNull Composite parent);

    /** Runs the operation in the background; its result is shown when it finished. */
    void start(@NotNull Job operation);
}
