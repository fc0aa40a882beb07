package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The repositories of the window and their states; listeners are told when repositories and
 * nodes are added, removed or changed.
 */
public interface StatusModel {

    void addListener(@NotNull RepositoryTreeListener listener);

    void removeListener(@NotNull RepositoryTreeListener listener);
}
