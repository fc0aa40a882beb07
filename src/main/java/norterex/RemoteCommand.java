/*
 * Wraps the remote subcommand. Each method builds an argument list that starts with the action
 * word (add, rename, rm or set-url), followed by its operands, and passes it to runCommand with
 * the caller's listener. URLs are rendered with toUrlString(true) before they are passed.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;

public class RemoteCommand extends RepositoryGitCommand {
  public RemoteCommand(@NotNull RootedRepository context, @NotNull GitExecutable executable) {
    super(context, executable);
  }

  public void addRemote(@NotNull String remoteName, @NotNull RemoteUri url, @NotNull CommandListener listener) throws OperationFailedException {
    List args = new ArrayList();
    args.add("add");
    args.add(remoteName);
    args.add(url.toUrlString(true));
    runCommand("remote", args, listener);
  }

  public void renameRemote(@NotNull String remoteName, @NotNull String newRemoteName, @NotNull CommandListener listener) throws OperationFailedException {
    List args = new ArrayList();
    args.add("rename");
    args.add(remoteName);
    args.add(newRemoteName);
    runCommand("remote", args, listener);
  }

  public void removeRemote(@NotNull String remoteName, @NotNull CommandListener listener) throws OperationFailedException {
    List args = new ArrayList();
    args.add("rm");
    args.add(remoteName);
    runCommand("remote", args, listener);
  }

  /**
   * When forPushing is set, --push is placed between set-url and the remote name, so git changes
   * only the push URL and keeps the fetch URL.
   */
  public void setRemoteUrl(@NotNull String remoteName, @NotNull RemoteUri url, boolean forPushing, @NotNull CommandListener listener) throws OperationFailedException {
    List args = new ArrayList();
    args.add("set-url");
    if (forPushing) {
      args.add("--push");
    }
    args.add(remoteName);
    args.add(url.toUrlString(true));
    runCommand("remote", args, listener);
  }
}
