package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RebaseStepDescriber implements RebaseStep {
   @Nullable
   private final GitCommitInfo head;
   @Nullable
   private final CommitId commitId;
   @NotNull
   private final RebaseStateKind action;
   @Nullable
   private final List fixedCommits;
   @Nullable
   private final List rebaseOrder;
   /**
    * Upper bound on how many done entries markStepStatus collects; it comes from the state's next
    * index.
    */
   private final int limit;
   @NotNull
   private CommitId targetCommit;
   @Nullable
   private CommitId oldCommit;
   @Nullable
   private CommitId parentCommit;
   @Nullable
   private CommitId newCommit;
   @Nullable
   private CommitId lastCommit;
   @Nullable
   private LogCommit upstreamEntry;
   @Nullable
   private LogCommit newEntry;
   @Nullable
   private LogCommit lastEntry;

   protected RebaseStepDescriber(@NotNull RebaseState state, @NotNull CommitId targetCommit) {
      this.targetCommit = targetCommit;
      this.oldCommit = state.getOrigHead();
      this.newCommit = state.getRewritten();
      this.lastCommit = state.getOnto();
      this.head = state.getOrigCommit();
      // The parent of the original commit, or null when the state has no original commit.
      this.parentCommit = this.head != null ? this.head.getParent() : null;
      this.commitId = state.getAmendHead();
      this.action = state.getAction();
      this.fixedCommits = state.getTodoList();
      this.rebaseOrder = state.getDoneList();
      this.limit = state.getNextIndex();
   }

   @Override
   public void remapCommits(Map map) {
      // Only targetCommit must stay non-null, so only its remapped value is asserted; the other
      // ids may be null.
      this.targetCommit = Assertions.notNull(remap(this.targetCommit, map));
      this.oldCommit = remap(this.oldCommit, map);
      this.parentCommit = remap(this.parentCommit, map);
      this.newCommit = remap(this.newCommit, map);
      this.lastCommit = remap(this.lastCommit, map);
   }

   @Nullable
   private static CommitId remap(@Nullable CommitId id, Map map) {
      if (id == null) {
         return null;
      }
      LogCommit commit = (LogCommit) map.get(id);
      if (commit == null) {
         return id;
      }
      return commit.getTargetId();
   }

   @Override
   @Nullable
   public ControlPair describeRebase(List commits) {
      LogCommit targetEntry = null;
      // Clears the entries found by the previous call so that applyTo never links to a stale
      // entry.
      this.upstreamEntry = null;
      this.newEntry = null;
      this.lastEntry = null;
      // The continue statements let each commit fill at most one role, checked in the order
      // target, original head, rewritten, onto.
      for (LogCommit commit : (List<LogCommit>) commits) {
         CommitId id = commit.getId();
         if (Objects.equals(id, this.targetCommit)) {
            targetEntry = commit;
            continue;
         }
         if (Objects.equals(id, this.oldCommit)) {
            this.upstreamEntry = commit;
            continue;
         }
         if (Objects.equals(id, this.newCommit)) {
            this.newEntry = commit;
            continue;
         }
         if (Objects.equals(id, this.lastCommit)) {
            this.lastEntry = commit;
         }
      }

      if (targetEntry == null) {
         // Returns with no description when the target is not listed, but any original-head entry
         // found during this scan stays set and is still used by applyTo.
         return null;
      }
      // Each role entry must be a different object from the target entry, and the rewritten entry
      // must differ from the original-head entry.
      Assertions.check(this.upstreamEntry != targetEntry);
      Assertions.check(this.newEntry != targetEntry);
      Assertions.check(this.lastEntry != targetEntry);
      Assertions.check(this.newEntry == null || this.newEntry != this.upstreamEntry);
      StringBuilder builder = new StringBuilder();
      // split and modify require an amend-head id; for example, a modify step produces "modifying
      // commit " followed by the shortened amend-head id.
      if (this.action == RebaseStateKind.split) {
         builder.append("splitting commit ");
         builder.append(CommitIdFormat.shorten(Assertions.notNull(this.commitId)));
      } else if (this.action == RebaseStateKind.modify) {
         builder.append("modifying commit ");
         builder.append(CommitIdFormat.shorten(Assertions.notNull(this.commitId)));
      } else if (this.action == RebaseStateKind.interactive) {
         builder.append("interactive rebasing");
      } else {
         builder.append("rebasing");
      }

      if (this.head != null) {
         builder.append(": ");
         builder.append(CommitMessageShortener.toShortMessage(this.head.getMessage()));
      }

      // Marking runs only after a description has been built, so commits are never marked when the
      // target is missing.
      this.markStepStatus(commits);
      return new ControlPair(builder.toString(), true);
   }

   @Override
   public void applyTo(LogCommit commit) {
      // Links the commit in both directions to the original-head entry, and does nothing when that
      // entry was not found.
      if (this.upstreamEntry != null) {
         commit.linkUpstream(this.upstreamEntry);
         commit.linkDownstream(this.upstreamEntry);
      }
   }

   // Links the rebased commits into the graph and marks them as todo or done steps.
   private void markStepStatus(@NotNull List commits) {
      // With no original head it returns without adding any links or marks.
      if (this.oldCommit == null) {
         return;
      }
      // Each set collects the parents of commits already known to be reachable from the target,
      // the original head, the pending ids or onto; reachability only spreads forward through the
      // list, so children must be listed before their parents.
      Set targetAncestors = new HashSet<>();
      Set oldAncestors = new HashSet<>();
      Set pendingAncestors = new HashSet<>();
      Set lastAncestors = new HashSet<>();
      List todoEntries = new ArrayList<>();
      List doneEntries = new ArrayList<>();
      Set pendingIds = new HashSet<>();
      if (this.parentCommit != null && this.fixedCommits == null) {
         pendingIds.add(this.parentCommit);
      }
      if (this.fixedCommits != null) {
         pendingIds.addAll(this.fixedCommits);
      }

      LogCommit lastFound = null;
      LogCommit targetEntry = null;
      Set visited = new HashSet<>();
      boolean found = false;
      for (LogCommit commit : (List<LogCommit>) commits) {
         visited.add(commit);
         CommitId id = commit.getId();
         List parents = commit.getParents();
         boolean isTarget = Objects.equals(this.targetCommit, id);
         boolean isLast = Objects.equals(this.lastCommit, id);
         if (isTarget) {
            targetEntry = commit;
         }
         if (isLast && lastFound == null) {
            lastFound = commit;
         }
         boolean reachesTarget = isTarget || targetAncestors.contains(commit);
         if (reachesTarget) {
            targetAncestors.addAll(parents);
         }
         boolean reachesLast = isLast || lastAncestors.contains(commit);
         if (reachesLast) {
            lastAncestors.addAll(parents);
         }
         boolean reachesOld = Objects.equals(this.oldCommit, id) || oldAncestors.contains(commit);
         if (reachesOld) {
            oldAncestors.addAll(parents);
         }
         // True only for the last pending id still outstanding; with pending {P, Q}, P is false
         // because two ids remain, P is then removed, and Q becomes true.
         boolean lastPending = pendingIds.size() == 1 && pendingIds.contains(id);
         pendingIds.remove(id);
         boolean reachesPending = lastPending || pendingAncestors.contains(commit);
         // Pending ancestry spreads only through commits that are outside the target's ancestry.
         if (reachesPending && !reachesTarget) {
            pendingAncestors.addAll(parents);
         }
         if (!reachesTarget) {
            if (reachesPending && !lastPending) {
               if (doneEntries.size() < this.limit) {
                  doneEntries.add(commit);
               }
            } else if (reachesOld) {
               todoEntries.add(commit);
            }
         } else if (reachesOld && lastFound == null) {
            lastFound = commit;
         }
         // Scanning stops at the first commit that reaches both onto and the original head once
         // the target has been seen.
         if (reachesLast && reachesOld && targetEntry != null) {
            found = true;
            break;
         }
      }

      // If no such meeting commit exists, it adds neither links nor marks.
      if (!found) {
         return;
      }
      Assertions.notNull(targetEntry);
      Assertions.notNull(lastFound);

      if (todoEntries.size() >= 1 && oldAncestors.size() > 0) {
         LogGraphBuilder.addParent((LogCommit) todoEntries.get(todoEntries.size() - 1), targetEntry, visited);
      }

      if (doneEntries.size() > 0) {
         // Links the target to the first done entry, and the last done entry to lastFound,
         // skipping any endpoint that is already in the original-head ancestry or in the done
         // list.
         if (!oldAncestors.contains(targetEntry) && !doneEntries.contains(targetEntry)) {
            LogGraphBuilder.addParent(targetEntry, (LogCommit) doneEntries.get(0), visited);
         }

         if (targetEntry != lastFound && !oldAncestors.contains(lastFound) && !doneEntries.contains(lastFound)) {
            LogGraphBuilder.addParent((LogCommit) doneEntries.get(doneEntries.size() - 1), lastFound, visited);
         }
      }

      // Id lists taken from the rebase state take precedence over the ones derived from this scan.
      List todoIds = this.fixedCommits != null ? this.fixedCommits : CollectionUtils.copyOf(LogCommit.toCommitIds(todoEntries));
      List doneIds = this.rebaseOrder != null ? CollectionUtils.copyOf(this.rebaseOrder) : LogCommit.toCommitIds(doneEntries);
      Set todoIdSet = new HashSet<>(todoIds);
      Set doneIdSet = new HashSet<>(doneIds);
      for (LogCommit commit : (List<LogCommit>) commits) {
         CommitId id = commit.getId();
         // Commits without an id get no mark.
         if (id == null) {
            continue;
         }

         if (todoIdSet.contains(id)) {
            commit.addMark(new RebaseMark(MarkKind.todo, Integer.valueOf(todoIds.indexOf(id) + 1)));
            continue;
         }
         if (doneIdSet.contains(id)) {
            commit.addMark(new RebaseMark(MarkKind.done, Integer.valueOf(-(doneIds.indexOf(id) + 1))));
         }
      }
   }

}
