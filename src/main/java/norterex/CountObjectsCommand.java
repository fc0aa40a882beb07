/*
 * Runs the count-objects subcommand with a parser as its output listener and returns the object
 * counts that the parser collected from git's output.
 */
package norterex;

import java.util.Arrays;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;

public class CountObjectsCommand extends RepositoryGitCommand {
  public CountObjectsCommand(@NotNull RootedRepository context, @NotNull GitExecutable executable) {
    super(context, executable);
  }

  /**
   * -v asks for the verbose listing, which ObjectCountParser gathers into the counts.
   */
  public ObjectCounts countObjects(@NotNull CommandListener listener) throws OperationFailedException {
    ObjectCountParser output = new ObjectCountParser(listener);
    runCommand("count-objects", Arrays.asList("-v"), output);
    // The counts are read only after runCommand has returned, once the parser has been fed the
    // command's output.
    return output.getCounts();
  }
}
