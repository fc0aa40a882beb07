/*
 * Opens repositories through a DirectoryProvider and wraps each in a RepositoryHolder that points
 * back at this cache. It remembers which repository backs which holder, so release can close the
 * holder and deregister that repository. The map is guarded by its own lock, so open and release
 * may run on different threads.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class CachingNodeFactory implements RepositoryCache {

    private final DirectoryProvider repositoryFactory;
    private final Map infoMap = new HashMap();

    public CachingNodeFactory(DirectoryProvider repositoryFactory) {
        this.repositoryFactory = repositoryFactory;
    }

    @Override
    @NotNull
    public RepositoryHolder open(@NotNull Path repositoryDirectory) {
        LocalGitRepository repo = this.repositoryFactory.load(repositoryDirectory);
        RepositoryHolder releasable = RepositoryHolder.create(repo.getDirectory(),
                this,
                repo.getFileSystem(),
                repo.hasWorkTree() ? repo.getWorkTreeDir() : null,
                repo.hasCommonDir() ? repo.getAdminDir() : null);
        synchronized (this.infoMap) {
            this.infoMap.put(releasable, repo);
        }

        return releasable;
    }

    @Override
    public void release(@NotNull RepositoryHolder holder) {
        LocalGitRepository repo;
        synchronized (this.infoMap) {
            // Removing the entry means a second release of the same holder fails the non-null
            // assertion.
            repo = (LocalGitRepository) Assertions.nonNull(this.infoMap.remove(holder));
        }

        holder.close();
        repo.deregister();
    }
}
