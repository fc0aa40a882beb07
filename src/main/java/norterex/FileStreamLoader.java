/*
 * Creates each watched root of the refresh controller manager through RefreshPathFactory, passing
 * the path, refresh preferences and change listener unchanged. It also keeps the owning tab for
 * other code in the package.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class FileStreamLoader extends RefreshControllerManager {
    @Override
    protected WatchedRoot createController( @NotNull Path path,
                                                  @NotNull RefreshPreferences fileSystem,
                                                  @NotNull FileChangeListener repoPath ) throws IOException {
        // An IOException from the factory propagates to the manager's caller.
        return RefreshPathFactory.create(path, fileSystem, repoPath);
    }

    FileStreamLoader(RepositoryTab owner, RefreshBatchListener listener, BackgroundContext repository, RefreshPreferences executableProvider, RefreshTaskFactory gitService) {
        super(listener, repository, executableProvider, gitService);
        this.owner = owner;
    }

    //----------------------------------------------------------------------------------------------
    // Members
    //

    final RepositoryTab owner;
}
