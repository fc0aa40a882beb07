package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The left pane of a two-pane panel: a title and the content under it.
 */
public interface PrimaryPane {

    @NotNull
    String getTitle();

    @NotNull
    Control createContent(@NotNull Composite parent);
}
