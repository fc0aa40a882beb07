package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the non-null BackgroundContext that SgStatusCommand.create passes on.
 */
public class ConfigHolder {
  private final BackgroundContext config;

  public ConfigHolder(@NotNull BackgroundContext config) {
    this.config = config;
  }

  @NotNull
  public BackgroundContext getConfig() {
    return this.config;
  }
}
