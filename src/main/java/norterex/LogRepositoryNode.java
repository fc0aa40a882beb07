package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The item of a log window's repository tree that stands for a repository itself, as opposed to
 * the files, directories and commits below it; the Log opens it at its root.
 */
public final class LogRepositoryNode extends BaseRepositoryModel {

    public LogRepositoryNode(@NotNull RepositoryInfo2 repository) {
        super(repository);
    }
}
