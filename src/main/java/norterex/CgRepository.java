package norterex;

import java.nio.file.Path;

import com.miratra.git.core.executable.CgGitExecutable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository opened on its own with the configuration of the Git installation in the given
 * directory, e.g. by the command line tools.
 */
public class CgRepository extends LocalGitRepository {

    public CgRepository(@NotNull Path gitDirectory, @NotNull Path directory) {
        super(directory, new ExecutablePath(gitDirectory), CgGitExecutable.getFileFilters(gitDirectory), IndexStateReader.DEFAULT);
    }

    /** Read access to the repository's index file and the objects its entries name. */
    @NotNull
    public GitRepositoryAccess getIndexEntries() {
        final GitRepository repo = getGitRepo();
        return new GitRepositoryAccess() {
            @NotNull
            @Override
            public Path getIndexFilePath() {
                return repo.getIndexFilePath();
            }

            @Nullable
            @Override
            public Object readBlob(@NotNull CommitId blobId, @NotNull ContentConsumer consumer) {
                return GitRepository.readBlob(repo, blobId, consumer);
            }
        };
    }
}
