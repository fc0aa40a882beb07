package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the URL of a repository's "origin" remote from its Git configuration.
 */
public final class RemoteUrlFinder {
    private RemoteUrlFinder() {
    }

    /** The URL of the origin remote; null without such a remote or when the repository cannot be read. */
    @Nullable
    public static String findOriginUrl(@NotNull RootedRepository repository) {
        final FileRepositoryBuilder builder = new FileRepositoryBuilder().findGitDir(repository.getPath().toFile());
        if (builder.getGitDir() == null) {
            return null;
        }
        try (Repository git = builder.build()) {
            return git.getConfig().getString("remote", "origin", "url");
        }
        catch (IOException e) {
            return null;
        }
    }
}
