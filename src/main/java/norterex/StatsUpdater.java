package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;

/**
 * Refreshes the file stat information kept in a repository's index, so later status scans need
 * not read the contents of unchanged files again.
 */
public final class StatsUpdater {
    @NotNull
    private final RootedRepository repository;
    @NotNull
    private final GitExecutable gitExecutable;

    public StatsUpdater(@NotNull RootedRepository repository, @NotNull GitExecutable gitExecutable) {
        this.repository = repository;
        this.gitExecutable = gitExecutable;
    }

    /**
     * Runs "git update-index --refresh"; files that are really modified are not an error.
     *
     * @param ignoreSubmodules whether submodules are left out
     */
    public void update(boolean ignoreSubmodules) throws OperationFailedException {
        final String[] args = ignoreSubmodules
                ? new String[] {"-q", "--ignore-submodules", "--refresh"}
                : new String[] {"-q", "--refresh"};
        gitExecutable.execute("update-index", repository.getPath(), null, new ByteArrayOutputStream(), new ByteArrayOutputStream(),
                              new ByteArrayInputStream(new byte[0]), false, null, null, CommandListener.NONE,
                              args);
    }
}
