/*
 * Adapts a ContextFactory to the HistorySource interface, opening repository leases with the
 * dialog parent given at construction; the one-argument open uses mode 0, while the two-argument
 * one passes the caller's mode through.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LogHistoryProvider implements HistorySource {
  final ContextFactory contextFactory;
  final DialogParent languageChoice;

  LogHistoryProvider(ContextFactory contextFactory, DialogParent languageChoice) {
    this.contextFactory = contextFactory;
    this.languageChoice = languageChoice;
  }

  @Override
  public RepoLease open(@NotNull RootedRepository context) {
    return contextFactory.open(context, 0, languageChoice);
  }

  @Override
  public RepoLease open(RootedRepository context, int mode) {
    return contextFactory.open(context, mode, languageChoice);
  }
}
