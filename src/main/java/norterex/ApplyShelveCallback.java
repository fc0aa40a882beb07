/*
 * Answers the apply-shelve choice dialog by scheduling a ShelveTask for the named shelf on the
 * owner's host. The first choice passes dropShelve false and the second passes true.
 */
package norterex;

class ApplyShelveCallback extends ChoiceCallback {

  final String shelveName;
  final RepositoryGraph shelve;
  final UnshelveAction owner;

  ApplyShelveCallback(UnshelveAction owner, String shelveName, RepositoryGraph shelve) {
    this.owner = owner;
    this.shelveName = shelveName;
    this.shelve = shelve;
  }

  @Override
  protected void onFirstChoice() {
    scheduleUnshelve(false);
  }

  @Override
  protected void onSecondChoice() {
    scheduleUnshelve(true);
  }

  private void scheduleUnshelve(boolean dropShelve) {
    owner.context.getHost().schedule(new ShelveTask(shelveName, dropShelve, shelve), new TaskName("Unshelve"));
  }

}
