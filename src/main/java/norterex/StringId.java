/*
 * Commit id backed by a plain string. It is equal only to an instance of exactly the same class
 * holding the same text, and hashCode hashes that same string so it stays consistent with equals.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StringId implements CommitId {

  private final String value;

  StringId(@NotNull String value) {
    this.value = value;
  }

  @Override
  public String getValue() {
    return value;
  }

  @Override
  public boolean equals(Object obj) {
    return obj != null && obj.getClass() == getClass() && value.equals(((StringId) obj).value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }
  
  @Override
  public String toString() {
    return value;
  }
}
