package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the non-null Repository4 that SgStatusCommand.create passes on.
 */
public class ConfigHolder {
  private final Repository4 config;

  public ConfigHolder(@NotNull Repository4 config) {
    this.config = config;
  }

  @NotNull
  public Repository4 getConfig() {
    return this.config;
  }
}
