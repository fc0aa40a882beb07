/*
 * Adds a creation method that also takes an int priority, like the environment constructor's last
 * argument.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ExtendedClientEnvironmentFactory extends ClientEnvironmentFactory {
  @NotNull
  RepositoryClientEnvironment createClientEnvironmentWithPriority(@NotNull RootedRepository repository, int priority);
}
