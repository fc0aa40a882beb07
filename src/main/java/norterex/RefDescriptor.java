/*
 * Describes a ref by short name, full name, a remote flag and a read-only view of its attributes.
 * Equality and hashing use only the two names, so descriptors that differ only in flag or
 * attributes are equal. getBranch and includesUpstreams return the same name and flag, read as a
 * log's branch filter.
 */
package norterex;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class RefDescriptor {
  @NotNull
  private final String name;
  private final boolean remote;
  @NotNull
  private final Map<String, String> attributes;
  @NotNull
  private final String fullName;

  public RefDescriptor(@NotNull String name, boolean remote, @NotNull Map<String, String> attribs,
                       @NotNull String fullName) {
    this.name = name;
    this.remote = remote;
    // A wrapped view, not a copy: later changes to the caller's map show through.
    this.attributes = Collections.unmodifiableMap(attribs);
    this.fullName = fullName;
  }

  @Override
  public int hashCode() {
    return this.name.hashCode() ^ this.fullName.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    // Exact class match, so a subclass instance never equals a plain RefDescriptor.
    if (obj != null && obj.getClass() == this.getClass()) {
      RefDescriptor ref = (RefDescriptor) obj;
      return Objects.equals(this.name, ref.name) && Objects.equals(this.fullName, ref.fullName);
    } else {
      return false;
    }
  }

  @NotNull
  public String getName() {
    return this.name;
  }

  public boolean isRemote() {
    return this.remote;
  }

  /** As the branch filter of a log: the name of the followed branch. */
  @NotNull
  public String getBranch() {
    return this.name;
  }

  /** As the branch filter of a log: whether the upstream (remote) branches are followed too. */
  public boolean includesUpstreams() {
    return this.remote;
  }

  @NotNull
  public Map<String, String> getAttributes() {
    return this.attributes;
  }
}
