/*
 * Immutable record of a shelf's name, backing path and modification time, as built by
 * ShelveCommand.listShelves.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class Shelf {
  private final String name;
  private final Path path;
  private final long modifiedTime;

  public Shelf(@NotNull String name, @NotNull Path path, long modifiedTime) {
    this.name = name;
    this.path = path;
    this.modifiedTime = modifiedTime;
  }

  public String getName() {
    return this.name;
  }

  public long getModifiedTime() {
    return this.modifiedTime;
  }
}
