/*
 * Receives a repository's result commit, which may be null, and supplies a dialog parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RewriteResultListener {

    void onResult(@NotNull RootedRepository repository, @Nullable CommitId sha1);

    DialogParent getShell();
}
