package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The first page of the add-submodule wizard: asks for the repository to clone and reports the
 * chosen Git URL, Subversion source or local path to the listener.
 */
public interface ConfirmPage {

    void show(@NotNull String message, boolean pullAfterAdd, boolean initializeAfterAdd, @NotNull OperationListener listener);
}
