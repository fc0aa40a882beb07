/*
 * Sets a git configuration key by passing the key and then the value as the two arguments of the
 * config subcommand through the inherited runCommand.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;

public class ConfigCommand extends RepositoryGitCommand {
  public ConfigCommand(@NotNull RootedRepository context, @NotNull GitExecutable executable) {
    super(context, executable);
  }

  /**
   * The key path comes first and the value second, because git config reads its arguments as name
   * then value; the caller's listener receives the command's output.
   */
  public void setConfig(@NotNull String configPath, @NotNull String value, @NotNull CommandListener listener) throws OperationFailedException {
    List options = new ArrayList();
    options.add(configPath);
    options.add(value);
    runCommand("config", options, listener);
  }
}
