/*
 * Fixed set of working-tree status values, each a display name plus a one-character code, with
 * shared sets and predicates for classifying them. The constructor is private, so the twelve
 * constants are the only instances and the == checks in the predicates are reliable. ALL and
 * UNCHANGED_LIKE are unmodifiable; setOf and union return new modifiable sets.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class WorkingTreeStatusType {
  public static final WorkingTreeStatusType EMPTY = new WorkingTreeStatusType("Empty", 'E');
  public static final WorkingTreeStatusType INACTIVE = new WorkingTreeStatusType("Inactive", 'I');
  public static final WorkingTreeStatusType MISSING = new WorkingTreeStatusType("Missing", 'X');
  public static final WorkingTreeStatusType MODIFIED = new WorkingTreeStatusType("Modified", 'M');
  public static final WorkingTreeStatusType NESTED_ROOT = new WorkingTreeStatusType("Nested Root", 'N');
  public static final WorkingTreeStatusType SKIPPED = new WorkingTreeStatusType("Skipped", '/');
  public static final WorkingTreeStatusType UNINITIALIZED = new WorkingTreeStatusType("Uninitialized", 'U');
  public static final WorkingTreeStatusType UNCHANGED = new WorkingTreeStatusType("Unchanged", ' ');
  /**
   * The name is fixed at class initialization from FileStatusChecker.checkAssumeUnchangedFiles;
   * later changes to that flag do not rename it.
   */
  public static final WorkingTreeStatusType ASSUMED_UNCHANGED = new WorkingTreeStatusType("Unchanged (" +
          (FileStatusChecker.checkAssumeUnchangedFiles ? "Assumed and Actually" : "Assumed") +")", 's');
  /**
   * Shares the code 's' with ASSUMED_UNCHANGED, so the code alone does not tell the two apart.
   */
  public static final WorkingTreeStatusType ASSUMED_MODIFIED = new WorkingTreeStatusType("Unchanged (Assumed but Modified)", 's');
  public static final WorkingTreeStatusType UNKNOWN = new WorkingTreeStatusType("Unknown", 'q');
  public static final WorkingTreeStatusType URL_MISMATCH = new WorkingTreeStatusType("URL Mismatch", 'm');
  public static final Set ALL;
  public static final Set UNCHANGED_LIKE;
  public static final Set ASSUMED_SET;

  static {
    ALL = Collections.unmodifiableSet(new HashSet(Arrays.asList(new WorkingTreeStatusType[]{EMPTY, INACTIVE, MISSING, MODIFIED, NESTED_ROOT, UNINITIALIZED, UNCHANGED, ASSUMED_UNCHANGED, ASSUMED_MODIFIED, UNKNOWN, URL_MISMATCH, SKIPPED})));
    UNCHANGED_LIKE = Collections.unmodifiableSet(new HashSet(Arrays.asList(new WorkingTreeStatusType[]{UNCHANGED, ASSUMED_UNCHANGED, ASSUMED_MODIFIED})));
    // Built by setOf, so unlike ALL and UNCHANGED_LIKE this set is modifiable.
    ASSUMED_SET = setOf(new WorkingTreeStatusType[]{ASSUMED_UNCHANGED, ASSUMED_MODIFIED});
  }

  /**
   * True for UNCHANGED_LIKE members, MODIFIED and URL_MISMATCH; null and all other values give
   * false.
   */
  public static boolean isModifiedOrUnchanged(@Nullable WorkingTreeStatusType workingTreeStatusType) {
    return UNCHANGED_LIKE.contains(workingTreeStatusType) || workingTreeStatusType == MODIFIED || workingTreeStatusType == URL_MISMATCH;
  }

  public static boolean isHidden(@Nullable WorkingTreeStatusType wtst, boolean showNothingOption) {
    // UNCHANGED_LIKE members, SKIPPED and INACTIVE are always hidden, while EMPTY and
    // UNINITIALIZED are hidden only when showNothingOption is true. For example, EMPTY is shown
    // with false and hidden with true.
    return UNCHANGED_LIKE.contains(wtst) || wtst == SKIPPED || wtst == INACTIVE || showNothingOption && wtst == EMPTY || showNothingOption && wtst == UNINITIALIZED;
  }

  public static Set setOf(WorkingTreeStatusType... types) {
    Set below = new HashSet();
    below.addAll(Arrays.asList(types));
    return below;
  }

  /**
   * Returns a new modifiable set; neither argument is changed.
   */
  public static Set union(Set a, Set b) {
    Set below = new HashSet();
    below.addAll(a);
    below.addAll(b);
    return below;
  }

  private final String name;
  private final char code;

  private WorkingTreeStatusType(String name, char code) {
    this.name = name;
    this.code = code;
  }

  @Override
  public String toString() {
    return this.name;
  }

  public String getName() {
    return this.name;
  }

  public char getCode() {
    return this.code;
  }
}
