/*
 * Fixed set of three phase constants compared by identity; the private constructor stops any
 * further instances.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ChangesetPhase {
  
  public static final ChangesetPhase PUBLIC = new ChangesetPhase("public");
  public static final ChangesetPhase DRAFT = new ChangesetPhase("draft");
  public static final ChangesetPhase SECRET = new ChangesetPhase("secret");
  
  private final String name;

  /**
   * Only the exact, case-sensitive names "secret" and "draft" are recognized; anything else, e.g.
   * "Draft", maps to PUBLIC.
   */
  public static ChangesetPhase fromName(@NotNull String name) {
    switch (name) {
    case "secret": return SECRET;
    case "draft": return DRAFT;
    default: return PUBLIC;
    }
  }
  
  private ChangesetPhase(String name) {
    this.name = name;
  }
  
  public String toString() {
    return name;
  }
}
