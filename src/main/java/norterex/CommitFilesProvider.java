package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The files known to be changed by a commit, e.g. for its tooltip; null when not known.
 */
@FunctionalInterface
public interface CommitFilesProvider {

    @Nullable
    List<RepoPath> getFiles(@NotNull GraphItem commit);
}
