/*
 * One planned rebase: the ref to move, the parent id recorded for it, and how many commits it
 * covers.
 */
package norterex;

final class PendingRebase {

  final GitRef ref;
  final CommitId newParent;
  final int commitCount;

  PendingRebase(GitRef ref, CommitId newParent, int commitCount) {
    this.ref = ref;
    this.newParent = newParent;
    this.commitCount = commitCount;
  }
}
