package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * A log window as its actions see it: where dialogs open, where operations run and which
 * repositories it shows.
 */
public interface ViewHost extends CommandHost, ActionServices {
    @NotNull
    @Override
    DialogParent getDialogParent();

    @NotNull
    OperationHost getOperationHost();

    @NotNull
    RepoSettings getRepoSettings();

    @NotNull
    Display getDisplay();
}
