package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.q.io.IoContext;

/**
 * Supplies the IoContext and opens sessions for the repositories handed out by RepositoryPool.
 */
public abstract class Connector {
  public abstract IoContext getContext();

  /**
   * Opens a session for the repository at path; never returns null.
   */
  @NotNull
  protected abstract Session2 createRepository(@NotNull Path path, @Nullable Listener2 listener2, @Nullable Options2 options2);
}
