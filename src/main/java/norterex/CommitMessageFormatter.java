/*
 * Declares the hook that builds a commit message from the Git author and committer, the Git
 * message, a revision number and an optional SVN author and message.
 */
package norterex;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitMessageFormatter {
	CommitMessageFormatter DEFAULT = new DefaultCommitMessageFormatter();

	String formatCommitMessage(@NotNull PersonIdent author, @NotNull PersonIdent committer, @Nullable String svnAuthor, @NotNull String gitMessage, long revision, @Nullable String svnMessage);
}
