/*
 * Task that captures every argument of a commit and later hands them unchanged to the owning
 * flow's performCommit when performed, so the commit can run at a later point.
 */
package norterex;

class DeferredCommitTask extends Task {
  final FileNode repo;
  final ChangeSet oldChanges;
  final ChangeSet newChanges;
  final boolean amend;
  final String message;
  final CommitAmendChecker changeSet;
  final DialogParent progress;
  final CommitFlow owner;

  DeferredCommitTask(CommitFlow owner, FileNode repo, ChangeSet oldChanges, ChangeSet newChanges, boolean amend, String message, CommitAmendChecker changeSet, DialogParent progress) {
    super();
    this.owner = owner;
    this.repo = repo;
    this.oldChanges = oldChanges;
    this.newChanges = newChanges;
    this.amend = amend;
    this.message = message;
    this.changeSet = changeSet;
    this.progress = progress;
  }

  @Override
  protected void perform() {
    // The arguments go in constructor order: old changes, new changes, amend flag, message, amend
    // checker and progress parent.
    owner.performCommit(repo, oldChanges, newChanges, amend, message, changeSet, progress);
  }
}
