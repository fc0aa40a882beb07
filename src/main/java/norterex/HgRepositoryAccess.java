package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Access to a Mercurial repository for one job: the repository is taken from the runner's store
 * when it is first opened and handed back on release.
 */
final class HgRepositoryAccess implements RepositoryAccess {

    @NotNull
    private final HgCommandRunner runner;
    @NotNull
    private final Path root;
    @Nullable
    private LocalHgRepository repository;

    HgRepositoryAccess(@NotNull HgCommandRunner runner, @NotNull Path root) {
        this.runner = runner;
        this.root = root;
    }

    @NotNull
    @Override
    public synchronized LocalHgRepository openRepository() {
        if (repository == null) {
            repository = runner.openRepository(root, 0);
        }
        return repository;
    }

    @NotNull
    @Override
    public RevisionFiles getFiles() {
        return new RevisionFiles(openRepository());
    }

    /**
     * Reads the manifest of the revision ("hg manifest -v", whose lines start with the mode, a flag
     * of "*" for executable files or "@" for links, and then the path). A path that only prefixes
     * files of the manifest is a directory; a path the revision does not have is missing.
     */
    @NotNull
    @Override
    public GitFileMode getFileMode(@NotNull RepoPath path, @NotNull CommitId objectId) throws OperationFailedException {
        if (path.isRoot()) {
            return GitFileMode.TREE;
        }
        final String file = path.getNativePath().replace('\\', '/');
        final Object mode = openRepository().getSession().execute("manifest", Arrays.asList("-v", "-r", objectId.asString()), (stdout, stderr) -> {
            GitFileMode result = GitFileMode.MISSING;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stdout, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.length() < 7) {
                        continue;
                    }
                    final String entry = line.substring(6);
                    if (entry.equals(file)) {
                        final char flag = line.charAt(4);
                        return flag == '*' ? GitFileMode.EXECUTABLE_FILE : flag == '@' ? GitFileMode.SYMLINK : GitFileMode.REGULAR_FILE;
                    }
                    if (entry.startsWith(file + "/")) {
                        result = GitFileMode.TREE;
                    }
                }
            }
            catch (IOException e) {
                throw new OperationFailedException(e);
            }
            return result;
        });
        return (GitFileMode) mode;
    }

    @Override
    public synchronized void release() {
        if (repository != null) {
            repository.register();
            repository = null;
        }
    }
}
