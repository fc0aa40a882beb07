/*
 * Task handed to the drop confirmation dialog: it schedules one DropStashesOperation for the whole
 * stored list, which StashOperations.dropStashCommits fills with commit ids.
 */
package norterex;

import java.util.List;

class DropStashTask extends Task
{
  final FileTree executor;
  final RootedRepository repository;
  final List stashes;

  DropStashTask(FileTree executor, RootedRepository repository, List stashes)
  {
    this.executor = executor;
    this.repository = repository;
    this.stashes = stashes;
  }

  @Override
  protected void execute()
  {
    executor.schedule(new DropStashesOperation(repository, stashes),
            new TaskName("Drop Stash"));
  }
}
