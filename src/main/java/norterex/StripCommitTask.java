/*
 * When run, submits an ActionTask for the stored repository and the commit's revision to the
 * owning command's host callbacks, under the task name "Strip Commit".
 */
package norterex;

class StripCommitTask extends Task
{
    final RepositoryRoot repository;
    final HgChangeset commit;
    final StripCommitCommand owner;

    StripCommitTask(StripCommitCommand owner, RepositoryRoot repository, HgChangeset commit)
    {
        this.owner = owner;
        this.repository = repository;
        this.commit = commit;
    }

    @Override
    protected void run()
    {
        owner.host.getCallbacks().execute(new ActionTask(repository, commit.getRevision()), new TaskName("Strip Commit"));
    }
}
