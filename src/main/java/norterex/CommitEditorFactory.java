package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the message editor used to edit a commit's message.
 */
public interface CommitEditorFactory {
    @NotNull
    CommitMessageSection createEditor(@NotNull EditableCommit commit, @Nullable String template, @NotNull DialogParent parent);
}
