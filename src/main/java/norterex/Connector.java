package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.q.io.TempFileSystem;

/**
 * Supplies the temp file system and opens sessions for the repositories handed out by RepositoryPool.
 */
public abstract class Connector {
  public abstract TempFileSystem getFileSystem();

  /**
   * Opens a session for the repository at path; never returns null.
   */
  @NotNull
  protected abstract CommandSession openSession(@NotNull Path path, @Nullable HgExecutableCheck listener2, @Nullable GitProcessOptions options2);
}
