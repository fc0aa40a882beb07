/*
 * Replaces the commit message with a summary plus an optional detail. execute logs the request and
 * joins both parts via joinMessage. It then hands the text to the environment's
 * CommitMessageWriter, with the output mode as the command listener.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SetCommitMessageOperation extends RepoOperation {

  private final String summary;
  private final String detail;
  
  private static void setCommitMessage(@NotNull String summary, @Nullable String detail, RepositoryClientEnvironment environment, CommandListener listener,
                                       ProgressDisplay options) throws OperationFailedException {
    // The joined text is the whole message written, with the summary leading it.
    String message = joinMessage(summary, detail);

    CommitMessageWriter messageWriter = environment.getMessageWriter();
    messageWriter.writeMessage(message, listener);
  }

  @NotNull
  public static String joinMessage(@NotNull String summary, @Nullable String detail) {
    StringBuilder builder = new StringBuilder();
    
    builder.append(summary);
    
    // Null and empty detail both give the summary alone. For example, summary Fix bug with detail
    // Details gives Fix bug, a blank line, then Details; with an empty detail it gives just Fix
    // bug.
    if (detail != null && detail.length() > 0) {
      builder.append("\n\n");
      builder.append(detail);
    }
    
    return builder.toString();
  }

  public SetCommitMessageOperation(@NotNull FileNode repository, @NotNull String summary, @Nullable String detail) {
    super(repository);

    this.summary = summary;
    this.detail = detail;
  }

  @Nullable
  @Override
  protected Result execute(@NotNull DataSource source, @NotNull RepositoryClientEnvironment environment, @NotNull Output output, @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options,
                             @NotNull ProgressMonitor monitor) throws OperationFailedException {
    logger.info("Set commit message for " + source + " to " + summary);
    setCommitMessage(summary, detail, environment, output.getMode(), options);

    return null;
  }
}
