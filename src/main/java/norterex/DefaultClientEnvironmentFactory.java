/*
 * Creates environments from one shared config and ConfigOptions, always with priority 0, so the
 * pool's plain getRepository is used. Each environment receives this factory, which its log and
 * SVN info commands are later given.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class DefaultClientEnvironmentFactory implements ClientEnvironmentFactory {
  private final ClientEnvironmentConfig config;
  private final ConfigOptions connection;

  public DefaultClientEnvironmentFactory(final ClientEnvironmentConfig config, final ConfigOptions connection) {
    this.config = config;
    this.connection = connection;
  }

  @Override
  @NotNull
  public RepositoryClientEnvironment createClientEnvironment(@NotNull final RootedRepository repository) {
    return new RepositoryClientEnvironment(repository, config, this, connection, 0);
  }
}
