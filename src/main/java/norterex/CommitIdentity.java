/*
 * Adds an abbreviated commit identifier to what GitRevision provides.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitIdentity
extends GitRevision {
    @NotNull
    public String getAbbreviatedId();
}
