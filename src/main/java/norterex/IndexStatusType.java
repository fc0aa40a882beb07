/*
 * Fixed set of index status values, each a display name plus a one-character code, with shared
 * sets and helpers for classifying them. The constructor is private, so the twelve constants are
 * the only instances and identity comparison, as isChanged uses it, is reliable. ALL, CLEAN_SET
 * and ASSUMED_SET are unmodifiable; setOf, union and without return new modifiable sets.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class IndexStatusType {
  public static final IndexStatusType MISSING = new IndexStatusType("Missing", 'X');
  public static final IndexStatusType UNTRACKED = new IndexStatusType("Untracked", '?');
  public static final IndexStatusType MODIFIED = new IndexStatusType("Modified", 'M');
  public static final IndexStatusType AS_HEAD = new IndexStatusType("As HEAD", 'R');
  /**
   * Shares the code 's' with ASSUMED_UNCHANGED, so the code alone does not tell the two apart.
   */
  public static final IndexStatusType ASSUMED_MODIFIED = new IndexStatusType("Unchanged (Assumed but Modified)", 's');
  /**
   * The name is fixed at class initialization from FileStatusChecker.checkAssumeUnchangedFiles;
   * later changes to that flag do not rename it.
   */
  public static final IndexStatusType ASSUMED_UNCHANGED = new IndexStatusType("Unchanged (" +
          (FileStatusChecker.checkAssumeUnchangedFiles ? "Assumed and Actually" : "Assumed") +")", 's');
  public static final IndexStatusType AS_INDEX = new IndexStatusType("As Index", '=');
  public static final IndexStatusType DELETED = new IndexStatusType("Deleted", 'D');
  public static final IndexStatusType UNCHANGED = new IndexStatusType("Unchanged", ' ');
  public static final IndexStatusType IGNORED = new IndexStatusType("Ignored", '-');
  public static final IndexStatusType SKIPPED = new IndexStatusType("Skipped", '/');
  public static final IndexStatusType INACCESSIBLE = new IndexStatusType("Inaccessible", '!');
  public static final Set ALL;
  public static final Set CLEAN_SET;
  public static final Set ASSUMED_SET;

  static {
    ALL = Collections.unmodifiableSet(new HashSet(Arrays.asList(new IndexStatusType[]{MISSING, UNTRACKED, MODIFIED, AS_HEAD, ASSUMED_MODIFIED, ASSUMED_UNCHANGED, AS_INDEX, DELETED, UNCHANGED, IGNORED, SKIPPED, INACCESSIBLE})));
    // The clean set covers DELETED and ASSUMED_MODIFIED as well as the unchanged values. MODIFIED,
    // AS_HEAD and UNTRACKED are not clean.
    CLEAN_SET = Collections.unmodifiableSet(new HashSet(Arrays.asList(new IndexStatusType[]{AS_INDEX, DELETED, UNCHANGED, ASSUMED_UNCHANGED, ASSUMED_MODIFIED})));
    ASSUMED_SET = Collections.unmodifiableSet(new HashSet(Arrays.asList(new IndexStatusType[]{ASSUMED_UNCHANGED, ASSUMED_MODIFIED})));
  }

  public static Set setOf(IndexStatusType... types) {
    Set below = new HashSet();
    below.addAll(Arrays.asList(types));
    return below;
  }

  public static Set union(Set a, Set b) {
    Set below = new HashSet();
    below.addAll(a);
    below.addAll(b);
    return below;
  }

  /**
   * Copies the input first, so the given set is not changed.
   */
  public static Set without(Set set, IndexStatusType... types) {
    Set below = new HashSet(set);
    below.removeAll(Arrays.asList(types));
    return below;
  }

  /**
   * A null status is never contained, so it counts as not clean.
   */
  public static boolean isClean(@Nullable IndexStatusType indexStatusType) {
    return CLEAN_SET.contains(indexStatusType);
  }

  public static boolean isChanged(@Nullable IndexStatusType indexStatusType) {
    return indexStatusType == MODIFIED || indexStatusType == AS_HEAD;
  }

  private final String name;
  private final char code;

  private IndexStatusType(String name, char code) {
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
