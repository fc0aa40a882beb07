package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the local, tracking and remote state of repositories, each by repository directory.
 */
public interface RepositoryStateListener {

    /**
     * @param changed whether the working tree, index or state differ from the head
     * @param branch  the current branch's short name, empty when detached or unknown
     */
    void setLocalState(@NotNull Path repository, boolean changed, @NotNull String branch, boolean empty);

    void markLocalStateUpdated(@NotNull Path repository);

    void setTrackingState(@NotNull Path repository, int ahead, int behind, @Nullable String trackedBranch);

    /**
     * @param changed whether the remote has commits the repository does not have
     */
    void setRemoteChanged(@NotNull Path repository, boolean changed);
}
