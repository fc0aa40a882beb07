package norterex;

import com.miratra.git.core.executable.GitExecutable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "git submodule" commands of a repository.
 */
public class SubmoduleCommands extends RepositoryGitCommand {

    public SubmoduleCommands(@NotNull RootedRepository context, @NotNull GitExecutable executable) {
        super(context, executable);
    }

    /**
     * Clones the repository at the source (the URL when there is none) into the path and registers
     * it as submodule with the URL, e.g. a relative form of the source chosen in the wizard.
     */
    public void addSubmodule(@NotNull RepoPath path, @NotNull RemoteUri url, @Nullable RemoteUri source,
                             @NotNull CommandListener listener) throws OperationFailedException {
        final List<String> args = new ArrayList<>();
        args.add("add");
        args.add("--");
        args.add((source != null ? source : url).toDisplayString(false));
        args.add(path.getUnrootedPath());
        runCommand("submodule", args, listener);
        if (source != null && !source.equals(url)) {
            runCommand("submodule", Arrays.asList("set-url", "--", path.getUnrootedPath(), url.toDisplayString(false)), listener);
        }
    }

    /**
     * Registers the repository that already lies at the path as submodule: the URL is recorded in
     * .gitmodules, the local URL, which the submodule is fetched from here, in the repository's
     * configuration.
     */
    public void registerSubmodule(@NotNull RepoPath path, @NotNull RemoteUri url, @NotNull RemoteUri localUrl,
                                  @NotNull CommandListener listener) throws OperationFailedException {
        runCommand("submodule", Arrays.asList("add", "--", url.toDisplayString(false), path.getUnrootedPath()), listener);
        final String name = SubmoduleIndex.findName(this, path);
        if (name != null) {
            runCommand("config", Arrays.asList("submodule." + name + ".url", localUrl.toDisplayString(false)), listener);
        }
    }

    /**
     * Copies the URL of the submodule from .gitmodules into the repository's configuration.
     */
    public void syncSubmodule(@NotNull RepoPath path, @NotNull CommandListener listener) throws OperationFailedException {
        runCommand("submodule", Arrays.asList("sync", "--", path.getUnrootedPath()), listener);
    }

    public void syncSubmodules(@NotNull CommandListener listener) throws OperationFailedException {
        runCommand("submodule", Arrays.asList("sync"), listener);
    }

    /**
     * Unregisters the submodule: removes it from the index and from .gitmodules; its files stay.
     */
    public void removeSubmodule(@NotNull RepoPath path, @NotNull CommandListener listener) throws OperationFailedException {
        final String name = SubmoduleIndex.findName(this, path);
        runCommand("rm", Arrays.asList("--cached", "-q", "--", path.getUnrootedPath()), listener);
        if (name != null) {
            runCommand("config", Arrays.asList("-f", ".gitmodules", "--remove-section", "submodule." + name), listener);
        }
    }
}
