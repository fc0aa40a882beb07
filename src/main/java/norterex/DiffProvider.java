/*
 * Gives a repository root and loads a PreviewPair under a progress monitor; load may return null.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public interface DiffProvider {
   RepoPath getRoot();

   @Nullable
   PreviewPair load(boolean reload, ProgressMonitor monitor) throws IOException, MissingCredentialsException;
}
