/*
 * Wraps one command and its argument as a job. Running the job runs the command with that
 * argument, the progress objects and the dialog parent taken from the settings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CommandOperation extends AbstractContextOperation {

  private final ArgumentCommand command;
  private final Object argument;

  public CommandOperation(@NotNull ArgumentCommand command, final Object argument, @NotNull RepoSettings settings) {
    super(settings);
    this.command = command;
    this.argument = argument;
  }

  @Override
  protected Result execute(@NotNull ProgressDisplay exec, @NotNull ProgressMonitor progress, @NotNull DialogParent parent)
      throws MissingCredentialsException, OperationFailedException {
    return command.run(argument, exec, progress, parent);
  }

}
