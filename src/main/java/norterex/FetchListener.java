package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Told when fetched revisions were written to a branch.
 */
public interface FetchListener {

    void onFetched(@NotNull GitSvnRepository repository, @NotNull CommitTarget target, boolean checkedOut) throws IOException;
}
