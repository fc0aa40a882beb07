package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The file a blame starts from: its repository and the commit and path it is blamed at.
 */
public interface Anchor extends BlameAnchor {
    @NotNull
    PathAtCommit getCommitPath();

    @NotNull
    @Override
    default RepoPath getPath() {
        return getCommitPath().getRef();
    }
}
