/*
 * Bundles the Git executable, file system access, repository root path, repository pool and SVN
 * auth callback in final fields. RepositoryClientEnvironment reads the executable, file system,
 * pool and SVN callback from it in its constructor, and builds its ConfigCredentials from the
 * whole object.
 */
package norterex;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.git.core.executable.GitExecutableProvider;
import com.miratra.q.io.FileSystemAccess;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class ClientEnvironmentConfig implements GitExecutableProvider {
  private final CgGitExecutable gitExecutable;
  private final FileSystemAccess fileSystem;
  @NotNull
  private final Path repositoryPathRoot;
  /**
   * Only a PriorityDirectoryProvider here lets a nonzero environment priority reach the pool; any
   * other provider makes the environment fall back to priority 0.
   */
  private final DirectoryProvider poolConfig;
  private final SvnAuthCallback svnOptions;

  public ClientEnvironmentConfig(
      @NotNull final CgGitExecutable gitExecutable,
      @NotNull final FileSystemAccess fileSystem,
      @NotNull final Path repositoryPathRoot,
      @NotNull final DirectoryProvider poolConfig,
      @NotNull final SvnAuthCallback svnOptions
    ) {
    this.gitExecutable = gitExecutable;
    this.fileSystem = fileSystem;
    this.repositoryPathRoot = repositoryPathRoot;
    this.poolConfig = poolConfig;
    this.svnOptions = svnOptions;
  }

  @NotNull
  @Override
  public CgGitExecutable getGitExecutable() {
    @NotNull
    final CgGitExecutable result =gitExecutable;
    return result;
  }

  public FileSystemAccess getFileSystem() {
    return fileSystem;
  }

  public Path getRootPath() {
    return repositoryPathRoot;
  }

  /** The root directory of the repository, as a file. */
  @NotNull
  public java.io.File getDirectory() {
    // Converts the path on each call, so each call yields a new File object.
    return repositoryPathRoot.toFile();
  }

  public DirectoryProvider getPool() {
    return poolConfig;
  }

  public SvnAuthCallback getSvnOptions() {
    return svnOptions;
  }
}
