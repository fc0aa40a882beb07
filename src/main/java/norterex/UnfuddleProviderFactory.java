/*
 * Hosting provider definition whose job factory creates an UnfuddleRepositoryProvider from the
 * stored settings holder and the given connection. The other constructor values go to the base
 * class.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UnfuddleProviderFactory extends AbstractHostingProvider {

  /**
   * Account settings handed to each repository provider that createJob builds.
   */
  final SettingsHolder settings;

  UnfuddleProviderFactory(final String name, final String description, final String homepage,
                          final ServiceDescription configuration, final SecretValue settings1,
                          final SettingsHolder settings2) {
    super(name, description, homepage, configuration, settings1);
    settings = settings2;
  }

  @NotNull
  @Override
  protected RepositoryLister createJob(@NotNull final ConnectionProvider connection, @NotNull final DialogParent dialogParent) {
    // A new provider is created on each call.
    return new UnfuddleRepositoryProvider(settings, connection);
  }

}
