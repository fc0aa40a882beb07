/*
 * Defines the four fixed tracking states a working tree file can have. Each state has a name,
 * which toString returns, and a one-character symbol. Static helpers build new mutable sets of
 * states.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class FileTrackingState {
  public static final FileTrackingState TRACKED = new FileTrackingState("tracked", " ");
  public static final FileTrackingState UNTRACKED = new FileTrackingState("untracked", "?");
  public static final FileTrackingState MISSING = new FileTrackingState("missing", "X");
  public static final FileTrackingState IGNORED = new FileTrackingState("ignored", "-");
  /**
   * Holds all four states and cannot be modified; the static block fills it after the constants
   * are created.
   */
  public static final Set ALL;
  private final String code;
  private final String symbol;

  public static Set setOf(FileTrackingState... values) {
    Set set = new HashSet();
    set.addAll(Arrays.asList(values));
    return set;
  }

  /**
   * Copies source and removes the given states from the copy, leaving source unchanged:
   * without(ALL, IGNORED) gives three states.
   */
  public static Set without(Set source, FileTrackingState... exclude) {
    Set set = new HashSet(source);
    set.removeAll(Arrays.asList(exclude));
    return set;
  }

  private FileTrackingState(String code, String symbol) {
    this.code = code;
    this.symbol = symbol;
  }

  @Override
  public String toString() {
    return this.code;
  }

  static {
    ALL = Collections.unmodifiableSet(new HashSet(Arrays.asList(TRACKED, UNTRACKED, MISSING, IGNORED)));
  }
}
