package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The first page of the add-submodule and add-subtree wizards: asks for the repository to clone,
 * offering the allowed kinds, and reports the chosen Git URL, Subversion source or local path to
 * the wizard, which is its operation listener.
 */
public interface ConfirmPage {

    void show(@NotNull String message, boolean allowGit, boolean allowSvn, @NotNull WizardBase wizard);
}
