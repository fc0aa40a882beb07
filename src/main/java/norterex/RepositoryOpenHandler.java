package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens repositories on the user's request: asks which one and opens, or clones, it.
 */
public interface RepositoryOpenHandler {

    /** Asks for a repository, proposing the path, and opens it in the frame. */
    void openRepo(@Nullable String message, @NotNull RepositoryFrame frame, @Nullable Path path);

    /** Shows the repository page of the wizard, offering the allowed kinds of repositories. */
    void openWithTypes(String message, boolean allowGit, boolean allowSvn, @NotNull WizardBase wizard);
}
