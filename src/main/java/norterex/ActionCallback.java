package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the menu actions of a repository window run with: the window as action host and the dialog
 * that runs their operations with progress.
 */
public interface ActionCallback extends ActionHost {

    @NotNull
    ProgressDialog getProgressDialog();
}
