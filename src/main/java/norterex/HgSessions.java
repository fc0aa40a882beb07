package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Opens sessions on the Mercurial repositories of a window, one for each operation; each session
 * must be closed.
 */
public interface HgSessions {

    /**
     * A session of the repository at the location, waiting while another holder has it; requests
     * of a lower priority number go first. Problems are reported to the dialog parent.
     */
    @NotNull
    RepositorySession open(@NotNull Path location, int priority, @NotNull DialogParent parent) throws OperationFailedException;
}
