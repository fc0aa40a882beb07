package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import com.miratra.git.core.executable.GitExecutableProvider;
import org.jetbrains.annotations.NotNull;

/**
 * Runs Git commands of a refresh in a repository directory and hands back their output.
 */
public final class ExecutableRunner {
    @NotNull
    private final GitExecutableProvider executable;

    public ExecutableRunner(@NotNull GitExecutableProvider executable) {
        this.executable = executable;
    }

    /**
     * @return the standard output; a non-zero exit code fails with the error output
     */
    @NotNull
    public String run(@NotNull Path directory, @NotNull String verb, @NotNull String... args) throws OperationFailedException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        final int exitCode = executable.getGitExecutable().execute(verb, directory, null, out, err, new ByteArrayInputStream(new byte[0]),
                                                                   false, "git " + verb, null, CommandListener.NONE, args);
        if (exitCode != 0) {
            throw new OperationFailedException("git " + verb + " failed with exit code " + exitCode + ".", err.toString(StandardCharsets.UTF_8));
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
