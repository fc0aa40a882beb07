package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the outcome of a repository check; NO_OP discards it.
 */
public interface PathHandler {
  PathHandler NO_OP = new NoOpPathHandler();

  void handleRemote(RemoteUri remote);

  void handlePath(@NotNull Path path);
}
