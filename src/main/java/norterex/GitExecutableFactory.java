package norterex;

import java.nio.file.Path;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.git.core.executable.ExecutableKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the Git executables commands run with.
 */
public interface GitExecutableFactory {
    /** Git versions before this one are not supported. */
    String minimumVersion = GitVersions.MINIMUM_VERSION;

    /**
     * A background job gets no dialog parent, so it cannot ask the user anything.
     */
    @NotNull
    CgGitExecutable createGitExecutable(boolean backgroundJob, @NotNull DialogParent parent);

    /** A plain executable for the given path, e.g. to check it. */
    @NotNull
    static CgGitExecutable createExecutable(@Nullable Path gitPath, @NotNull BackgroundContext executor, @NotNull DialogParent parent) {
        return new CgGitExecutable(gitPath, executor, OutputHandling.DEFAULT, ExecutableKind.DEFAULT);
    }

    static boolean isSupportedVersion(@NotNull String version) {
        return VersionComparator.compare(version, minimumVersion) >= 0;
    }
}
