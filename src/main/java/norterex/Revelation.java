/*
 * Describes a request to reveal a set of targets under a RevelationMode, together with the flags
 * fullHistory, ignoreParents and prunable. Callers read the targets as a read-only view, or split
 * them into refs and commit ids through getRefs, getCommits and collectCommits. Progress is
 * tracked by adding targets through markRevealed until isRevealed holds. A stamp set through
 * setStamp lets filterOutdated discard the request once AbstractCommitLogView.hasSelectionChanged
 * reports a change for that stamp. The applied flag starts true and is changed only through
 * setApplied.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A revelation requests a given set of commit targets to be revealed, according to a {@link RevelationMode}.
 *
 * @see RevelationMode
 */
public class Revelation {
  private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.log.revelation");

  private final Set targets;
  private final RevelationMode mode;
  /**
   * Holds the targets marked so far through markRevealed.
   */
  private final Set revealed = new HashSet();
  private final boolean fullHistory;
  private final boolean ignoreParents;
  private final boolean prunable;
  private SetDescriptor stamp;
  private boolean applied = true;

  /**
   * Returns <code>null</code> if <code>revelation</code> is <code>null</code> or outdated according to
   * {@link AbstractCommitLogView#isOutdated(SetDescriptor, AbstractCommitLogView)} for its stamp, otherwise <code>revelation</code>.
   */
  @Nullable
  public static Revelation filterOutdated(@Nullable Revelation revelation, AbstractCommitLogView model) {
    if (revelation != null) {
      // The check runs even while stamp is still null, so its result then rests on
      // hasSelectionChanged alone.
      if (!AbstractCommitLogView.hasSelectionChanged(revelation.stamp, model)) {
        return revelation;
      } else {
        LOG.debug("Ignoring outdated revelation " + (Object)revelation);
      }
    }
    return null;
  }

  public Revelation(@NotNull CommitId commit, @Nullable ActionItem ref, @NotNull RevelationMode mode) {
    // A single target with defaults fullHistory false, ignoreParents true and prunable false.
    this(Collections.singleton(new CommitRevealTarget(commit, ref)), mode, false, true, false);
  }

  public Revelation(@NotNull CommitId commit, @Nullable ActionItem ref, @NotNull RevelationMode mode, boolean fullHistory, boolean ignoreParents) {
    // A single target with the given fullHistory and ignoreParents, and prunable false.
    this(Collections.singleton(new CommitRevealTarget(commit, ref)), mode, fullHistory, ignoreParents, false);
  }

  public Revelation(@NotNull Set targets, @NotNull RevelationMode mode, boolean fullHistory, boolean ignoreParents, boolean prunable) {
    if (targets == null) {
      throwNullError(4);
    }
    if (mode == null) {
      throwNullError(5);
    }
    // The caller's set is stored as given, so later changes to it are seen here and by isRevealed.
    this.targets = targets;
    this.mode = mode;
    this.fullHistory = fullHistory;
    this.ignoreParents = ignoreParents;
    this.prunable = prunable;
  }

  @Override
  public String toString() {
    return targets + "(" + mode + ")";
  }

  @NotNull
  public Set getTargets() {
    Set unmodifiableTargets = Collections.unmodifiableSet(targets);
    if (unmodifiableTargets == null) {
      throwNullError(6);
    }
    return unmodifiableTargets;
  }

  @NotNull
  public Set getRefs() {
    // Targets without a ref are skipped, and the HashSet merges targets that share a ref.
    Set refs = new HashSet();
    for (Iterator iter = targets.iterator(); iter.hasNext();) {
      RevealTarget target = (RevealTarget)iter.next();
      ActionItem ref = target.ref;
      if (ref != null) {
        refs.add(ref);
      }
    }
    if (refs == null) {
      throwNullError(7);
    }
    return refs;
  }

  @NotNull
  public Set getCommits() {
    // Each target adds its commit id, so targets on the same commit give a single entry.
    Set commits = new HashSet();
    for (Iterator iter = targets.iterator(); iter.hasNext();) {
      RevealTarget target = (RevealTarget)iter.next();
      commits.add(target.commit);
    }
    if (commits == null) {
      throwNullError(8);
    }
    return commits;
  }

  @NotNull
  public RevelationMode getMode() {
    RevelationMode modeVal = mode;
    if (modeVal == null) {
      throwNullError(9);
    }
    return modeVal;
  }

  public boolean isIgnoreParents() {
    return ignoreParents;
  }

  public boolean isPrunable() {
    return prunable;
  }

  public boolean isRevealed() {
    // Holds once every target has been marked, and holds at once for an empty target set.
    return revealed.containsAll(targets);
  }

  public void markRevealed(RevealTarget target) {
    // Only a target equal to one in targets counts toward isRevealed.
    revealed.add(target);
  }

  /**
   * Adds the ref of each target to <code>refAccumulator</code>. For a target without ref a commit ref is added instead, and its
   * commit id is also added to <code>commitAccumulator</code>.
   */
  public void collectCommits(Set refAccumulator, Set commitAccumulator) {
    for (Iterator iter = targets.iterator(); iter.hasNext();) {
      RevealTarget target = (RevealTarget)iter.next();
      ActionItem fullRef = target.ref;
      // For targets A with a ref and B with none, refAccumulator gets A's ref plus B's commit ref,
      // and commitAccumulator gets only B's commit id.
      if (fullRef == null) {
        // only commit specified
        fullRef = CommitIdRef.of(target.commit);
        commitAccumulator.add(target.commit);
      }
      refAccumulator.add(fullRef);
    }
  }

  public boolean isFullHistory() {
    return fullHistory;
  }

  @Nullable
  public SetDescriptor getStamp() {
    return stamp;
  }

  public void setStamp(@NotNull SetDescriptor newStamp) {
    if (newStamp == null) {
      throwNullError(10);
    }
    stamp = newStamp;
  }

  public boolean isApplied() {
    return applied;
  }

  public void setApplied(boolean flag) {
    applied = flag;
  }

  /**
   * Codes 6 to 9 report a null result as an IllegalStateException. The other codes report a null
   * argument as an IllegalArgumentException naming index "1" for code 5 (mode) and "0" for code 4
   * (targets) and code 10 (newStamp).
   */
  private static void throwNullError(int code) {
    String msg;
    switch (code) {
      case 6:
      case 7:
      case 8:
      case 9:
        msg = "@NotNull method must not return null";
        break;
      default:
        msg = "Argument %s for @NotNull parameter must not be null";
        break;
    }
    Object[] param;
    switch (code) {
      case 6:
      case 7:
      case 8:
      case 9:
        param = new Object[0];
        break;
      default:
        param = new Object[1];
        break;
    }
    switch (code) {
      case 1:
      case 3:
        param[0] = "2";
        break;
      case 5:
        param[0] = "1";
        break;
      case 6:
      case 7:
      case 8:
      case 9:
        break;
      default:
        param[0] = "0";
        break;
    }
    String formatted = String.format(msg, param);
    RuntimeException ex;
    switch (code) {
      case 6:
      case 7:
      case 8:
      case 9:
        ex = new IllegalStateException(formatted);
        break;
      default:
        ex = new IllegalArgumentException(formatted);
        break;
    }
    throw ex;
  }
}
