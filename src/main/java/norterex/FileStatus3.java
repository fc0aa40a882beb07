package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A fixed set of four instances. The constructor is private, so comparing by identity is enough.
 */
public final class FileStatus3 {
  public static final FileStatus3 TRACKED = new FileStatus3("tracked", " ");
  public static final FileStatus3 UNTRACKED = new FileStatus3("untracked", "?");
  public static final FileStatus3 MISSING = new FileStatus3("missing", "X");
  public static final FileStatus3 IGNORED = new FileStatus3("ignored", "-");
  /**
   * Unmodifiable. setOf and without return new mutable HashSets.
   */
  public static final Set ALL;
  private final String code;
  private final String symbol;

  public static Set setOf(FileStatus3... values) {
    Set set = new HashSet();
    set.addAll(Arrays.asList(values));
    return set;
  }

  /**
   * Works on a copy, so source is left unchanged.
   */
  public static Set without(Set source, FileStatus3... exclude) {
    Set set = new HashSet(source);
    set.removeAll(Arrays.asList(exclude));
    return set;
  }

  private FileStatus3(String code, String symbol) {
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
