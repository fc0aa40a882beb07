/*
 * Base for repository operations: start calls prepare, replaces a null monitor with
 * SvnProgressMonitor.NONE, then runChecked reopens the repository when validating, which the
 * constructor turns on, and calls run.
 */
package norterex;

public abstract class AbstractOperation
{
  protected final GitSvnRepository repo;
  protected boolean validating;

  protected abstract void run(final SvnProgressMonitor progressMonitor);

  protected abstract void prepare();

  public AbstractOperation(GitSvnRepository repo) {
    this.setValidating(true);
    // init runs before repo is assigned, so an override sees repo still null.
    this.init();
    this.repo = repo;
  }

  public void start(SvnProgressMonitor pm)
  {
    this.prepare();
    if (pm == null)
    {
      pm = SvnProgressMonitor.NONE;
    }
    this.runChecked(pm);
  }

  public void runChecked(final SvnProgressMonitor pm)
  {
    if (this.validating)
    {
      this.repo.reopenRepository();
    }
    this.run(pm);
  }

  public void setValidating(final boolean validating) {
    this.validating = validating;
  }

  protected void init() {
  }
}
