package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the outcome of a repository check; DEFAULT discards it.
 */
public interface PathHandler {
  PathHandler DEFAULT = new NoOpPathHandler();

  void handleRemote(RemoteUri remote);

  void handlePath(@NotNull Path path);
}
