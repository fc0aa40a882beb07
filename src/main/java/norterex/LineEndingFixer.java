package norterex;

import com.miratra.git.core.executable.GitExecutable;
import com.miratra.q.io.FileAccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Writes working tree files again from the index, so that they get the line endings a checkout
 * writes for them.
 */
public final class LineEndingFixer extends RepositoryGitCommand {

    @NotNull
    private final LocalGitRepository repository;
    @NotNull
    private final FileAccess fileAccess;

    /**
     * The provider is the repository's SVN side, whose line ending settings the checkout follows
     * through the repository configuration.
     */
    public LineEndingFixer(@NotNull RootedRepository session, @NotNull GitExecutable executable, @NotNull LocalGitRepository repository,
                           @NotNull Supplier<GitSvnRepository> provider, @NotNull FileAccess fileAccess) {
        super(session, executable);
        this.repository = repository;
        this.fileAccess = fileAccess;
    }

    /**
     * Checks the paths out of the index again; with updateIndex the stat information of the index
     * entries is updated too. The path list goes to git through a temporary file.
     */
    public void fix(@NotNull List paths, boolean updateIndex, @NotNull CommandListener listener, @NotNull ProgressDisplay options)
            throws OperationFailedException {
        if (paths.isEmpty()) {
            return;
        }

        options.setText("Correcting line endings of " + paths.size() + " files...");
        final Path list;
        try {
            list = fileAccess.createFile("eol", ".lst");
            final StringBuilder text = new StringBuilder();
            for (Object path : paths) {
                text.append(((RepoPath) path).getUnrootedPath()).append('\0');
            }
            Files.write(list, text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new OperationFailedException(e);
        }

        try (InputStream input = Files.newInputStream(list)) {
            final List<String> args = new ArrayList<>();
            args.add("-f");
            if (updateIndex) {
                args.add("-u");
            }
            args.add("-z");
            args.add("--stdin");

            final ProcessStreams streams = new ProcessStreams() {
                private final ProcessStreamAdapter output = new ProcessStreamAdapter(listener);

                @Override
                public OutputStream stdout() {
                    return output.stdout();
                }

                @Override
                public OutputStream stderr() {
                    return output.stderr();
                }

                @Override
                public InputStream stdin() {
                    return input;
                }
            };
            final int exitCode = run("checkout-index", args, streams, ProgressMonitor.NONE, listener);
            if (exitCode != 0) {
                throw new GitCommandException("Correcting line endings failed in " + repository.getDirectory() + ".", null);
            }
        } catch (IOException e) {
            throw new OperationFailedException(e);
        } finally {
            try {
                Files.deleteIfExists(list);
            } catch (IOException e) {
                logger.warn("Could not delete " + list + ": " + e.getMessage());
            }
        }
        options.setProgress(paths.size(), paths.size());
    }
}
