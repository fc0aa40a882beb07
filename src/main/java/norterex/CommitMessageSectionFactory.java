/*
 * Creates the commit message section for an editable commit; the session string may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitMessageSectionFactory
{
  CommitMessageSection createSession(@NotNull final EditableCommit commit,
    @Nullable final String session, @NotNull final DialogParent parent);
}
