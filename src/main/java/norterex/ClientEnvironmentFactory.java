/*
 * Builds a RepositoryClientEnvironment for a rooted repository; DEFAULT fails every call by
 * throwing WrappedException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ClientEnvironmentFactory {
  @NotNull
  RepositoryClientEnvironment createClientEnvironment(@NotNull RootedRepository repository);

  public static final ClientEnvironmentFactory DEFAULT = repository->{
    throw new WrappedException();
  };
}
