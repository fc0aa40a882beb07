package norterex;

import com.miratra.common.io.StreamSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The two sides of a file change to compare: left (the old content, may be missing) and right.
 */
public interface DiffSource {
    @NotNull
    RootedRepository getRepository();

    @NotNull
    RepoPath getPath();

    /** Left and right content; either may be null where the file does not exist. */
    @Nullable
    StreamSource[] getSides(@NotNull RepositoryAccess session, @Nullable ProgressMonitor monitor);
}
