package norterex;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the git executable as a process on a repository, e.g. to read a blob with "git cat-file"
 * where JGit cannot.
 */
public class ProcessGitCommand implements GitCommandRunner {

    @NotNull
    private final String executable;
    @NotNull
    private final File gitDir;
    @NotNull
    private final File[] alternates;

    public ProcessGitCommand(@NotNull String executable, @NotNull File gitDir) {
        this(executable, gitDir, new File[0]);
    }

    private ProcessGitCommand(@NotNull String executable, @NotNull File gitDir, @NotNull File[] alternates) {
        this.executable = executable;
        this.gitDir = gitDir;
        this.alternates = alternates;
    }

    /**
     * Starts git with the arguments and returns its standard output; the process ends when the
     * stream is closed.
     */
    @NotNull
    public InputStream runForStream(@NotNull List<String> arguments, @NotNull Map<String, String> environment, @Nullable InputStream stdIn)
        throws CommitWalkException {
        final List<String> command = new ArrayList<>();
        command.add(executable);
        command.add("--git-dir=" + gitDir.getAbsolutePath());
        command.addAll(arguments);
        final Map<String, String> env = new HashMap<>(environment);
        if (alternates.length > 0) {
            final StringBuilder dirs = new StringBuilder();
            for (File alternate : alternates) {
                if (dirs.length() > 0) {
                    dirs.append(File.pathSeparatorChar);
                }
                dirs.append(alternate.getAbsolutePath());
            }
            env.put("GIT_ALTERNATE_OBJECT_DIRECTORIES", dirs.toString());
        }
        return CommandRunner.start(command, env, stdIn, gitDir);
    }

    /** A runner that also reads objects from the alternate object directories. */
    @NotNull
    public GitCommandRunner withAlternates(@NotNull File[] alternates) {
        return new ProcessGitCommand(executable, gitDir, alternates.clone());
    }
}
