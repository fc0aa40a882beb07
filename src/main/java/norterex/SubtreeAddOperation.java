package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds a subtree: the branch of the remote repository is merged into the target directory of the
 * repository, squashed into one commit if wanted, and the remote is stored under its name.
 */
public final class SubtreeAddOperation extends RepoOperation {

    @NotNull
    private final DataSourceImpl target;
    @NotNull
    private final RemoteUri repository;
    @NotNull
    private final GitRemoteName remote;
    @NotNull
    private final GitRef branch;
    private final boolean squash;

    public SubtreeAddOperation(@NotNull DataSourceImpl target, @NotNull RemoteUri repository, @NotNull GitRemoteName remote,
                               @NotNull GitRef branch, boolean squash) {
        super(target.getRepository());
        this.target = target;
        this.repository = repository;
        this.remote = remote;
        this.branch = branch;
        this.squash = squash;
    }

    @Nullable
    @Override
    protected Result execute(@NotNull DataSource source, @NotNull RepositoryClientEnvironment env, @NotNull Output output,
                             @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay options,
                             @NotNull ProgressMonitor monitor) throws OperationFailedException {
        // A new remote is stored under its name first (a URL of a configured remote keeps that
        // remote, as the name input takes it); "git subtree add" then fetches its branch and
        // merges it under the target directory.
        if (RepositoryConfig.findByUrl(repository, RepositoryConfig.loadFromRepository(env.getRepositoryHandle(), env.getConnection())) == null) {
            env.newRemoteCommand().addRemote(remote.getName(), repository, output.getMode());
        }
        final List<String> args = new ArrayList<>();
        args.add("add");
        args.add("--prefix=" + target.getPath().getNativePath());
        if (squash) {
            args.add("--squash");
        }
        args.add(remote.getName());
        args.add(branch.getNameWithoutRemote());
        ActionWrapper.runGit(env, output.getMode(), "subtree", args);
        return null;
    }
}
