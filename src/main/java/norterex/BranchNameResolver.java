/*
 * Picks a display name for a commit from the ref database. HEAD wins if it resolves to the commit.
 * Otherwise a unique matching branch, remote or tag is used, with local branches preferred. A tie
 * yields null.
 */
package norterex;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchNameResolver {

  public static @Nullable String findBranchName(@NotNull CommitId commitId, @NotNull RefDatabase refDatabase) {
    GitRef head = refDatabase.getHeadRef();
    CommitId headCommitId = head != null ? refDatabase.resolve(head) : null;
    // HEAD is checked first, so a commit that HEAD points at gets HEAD's name even when other refs
    // also match.
    if (head != null && headCommitId != null && headCommitId.equals(commitId)) {
      return head.getNameWithoutRemote();
    }

    GitRef foundLocal = null;
    boolean ambiguous = false;

    for (GitRef ref : refDatabase.getRefs()) {
      if ((ref.isBranchOrRemote() || ref.isTag())) {
        if (Objects.equals(refDatabase.resolve(ref), commitId)) {
          if (foundLocal != null) {
            // A local branch replaces an earlier non-branch match and clears any tie, e.g. a tag
            // seen first and then a branch gives the branch's name.
            if (!foundLocal.isBranch() && ref.isBranch()) {
              foundLocal = ref;
              ambiguous = false;
            } else if (foundLocal.isBranch() && !ref.isBranch()) {
              // keep the branch
            } else {
              // Tie between refs of the same kind: no name is chosen unless a local branch follows.
              ambiguous = true;
              // Two matching local branches can no longer be resolved, so the loop stops with
              // ambiguous set and the method returns null.
              if (ref.isBranch()) {
                break;
              }
            }
          } else {
            foundLocal = ref;
          }
        }
      }
    }
    if (foundLocal != null && !ambiguous) {
      return foundLocal.getNameWithoutRemote();
    }
    return null;
  }
}
