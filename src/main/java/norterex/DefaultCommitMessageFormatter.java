/*
 * Supplies the formatter used as the interface's default.
 */
package norterex;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DefaultCommitMessageFormatter implements CommitMessageFormatter {
	@Override
	public String formatCommitMessage(@NotNull PersonIdent author, @NotNull PersonIdent committer, @Nullable String svnAuthor, @NotNull String gitMessage, long revision, @Nullable String svnMessage) {
		// Ignores every other argument and returns the SVN message as given, so a null SVN message
		// yields null.
		return svnMessage;
	}
}
