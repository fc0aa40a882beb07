package norterex;

/**
 * One rebase to offer: the ref, the new parent, and how many commits move.
 */
final class PendingRebase {

  final RefName3 ref;
  final CommitId newParent;
  final int commitCount;

  PendingRebase(RefName3 ref, CommitId newParent, int commitCount) {
    this.ref = ref;
    this.newParent = newParent;
    this.commitCount = commitCount;
  }
}
