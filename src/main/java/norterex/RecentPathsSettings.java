package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The paths and URLs last used to open, clone and check out repositories, offered again as
 * defaults.
 */
public interface RecentPathsSettings {

    @Nullable
    Path getLastClonedRepositoryPath();

    void setLastClonedRepositoryPath(@NotNull Path value);

    @Nullable
    Path getLastRepositoryPath();

    void setLastRepositoryPath(@NotNull Path value);

    /** The URLs last cloned from, the latest first. */
    List getLastClonedUrls();

    boolean isLastSvnUseStandardLayout();

    void setLastSvnUseStandardLayout(boolean value);
}
