package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The blame (annotation) shown for a file: which commit last changed each line.
 */
public interface AnnotationInfo {
    @NotNull
    RepoPath getPath();

    /**
     * The commit that last changed the line (0-based).
     */
    @NotNull
    CommitId getCommit(int line);

    int getLineCount();
}
