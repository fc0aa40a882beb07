/*
 * Describes where a diff's file comes from: its repository, its path key, and both of its
 * contents.
 */
package norterex;

import com.miratra.common.io.FileContent;

public interface ChangeSource {
    RepositoryRef getRef();

    RepoPath getFileKey();

    FileContent[] loadContents(RepoSession session, ProgressMonitor monitor) throws GitCommandException;
}
