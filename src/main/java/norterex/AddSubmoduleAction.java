/*
 * Adds a submodule at the directory and repository path of the data source given at construction.
 * run first refuses to go on when that directory already exists on disk. It then asks the git
 * commands to add the submodule with the stored URL and branch. Last, it reports a content change
 * for the repository handed to run and a structure change for the stored source.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

final class AddSubmoduleAction extends AbstractRepoTask
{
  private final DataSource repository;
  private final RemoteUri url;
  private final RemoteUri branch;

  public AddSubmoduleAction(@NotNull DataSource repository,
                            @NotNull RemoteUri url,
                            @NotNull RemoteUri branch)
  {
    super(repository.getRepository());

    this.repository = repository;
    this.url = url;
    this.branch = branch;
  }

  @Override
  protected Result run(@NotNull DataSource repository,
                       @NotNull RepositoryClientEnvironment environment,
                       @NotNull Output output,
                       @NotNull OperationChangeListener services,
                       @NotNull ProgressDisplay options,
                       @NotNull ProgressMonitor monitor) throws OperationFailedException
  {
    // The repository passed to run must be the same object as the stored source's repository (a
    // reference comparison), because the stored source's directory and path are used below.
    Assertions.assertTrue(repository.getRepository() == this.repository.getRepository());

    Path submodulePath = this.repository.getDirectory();
    // Checking before the git call means an existing directory stops the task with an explanation
    // instead of reaching the add command.
    if (Files.exists(submodulePath))
    {
      throw new OperationFailedException("Directory '" + submodulePath + "' already exists.",
              "To add a new submodule, make sure that there is no local directory with the same name already.");
    }

    RepoPath path = this.repository.getPath();
    environment.getGitCommands().addSubmodule(path, url, branch, output.getMode());

    services.notifyChanged(repository, ChangeKind.CONTENT, true);
    services.notifyChanged(this.repository, ChangeKind.STRUCTURE, true);

    // Returns null, so no follow-up callback runs after the add.
    return null;
  }
}
