/*
 * Sort key that orders commit-ref pairs by the branch name of their ref.
 */
package norterex;

class RefNameSortKey extends StringSortKey<CommitRefPair> {

  final FindObjectBase owner;

  RefNameSortKey(FindObjectBase owner) {
    this.owner = owner;
  }

  @Override
  protected String getText(CommitRefPair commitRef) {
    return commitRef.getCommitRef().getBranchName();
  }

}
