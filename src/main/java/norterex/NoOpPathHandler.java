/*
 * Discards both callbacks; it backs PathHandler.DEFAULT.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class NoOpPathHandler implements PathHandler {
  @Override
  public void handleRemote(RemoteUri uri) {
  }

  @Override
  public void handlePath(@NotNull Path path) {
  }
}
