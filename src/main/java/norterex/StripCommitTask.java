package norterex;

/**
 * Confirmed work for a strip: hands the selected revision to the owner's host operations as an
 * ActionTask.
 */
class StripCommitTask extends Task
{
    final RepositoryRoot repository;
    final CommitInfo commit;
    final StripCommitCommand owner;

    StripCommitTask(StripCommitCommand owner, RepositoryRoot repository, CommitInfo commit)
    {
        this.owner = owner;
        this.repository = repository;
        this.commit = commit;
    }

    @Override
    protected void run()
    {
        owner.host.getOperations().execute(new ActionTask(repository, commit.getRevision()), new TaskName("Strip Commit"));
    }
}
