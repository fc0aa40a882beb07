package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TodoLineParser extends LineParser {
	final LocalGitRepository config;
	final List commands;
	final InteractiveRebase owner;

	TodoLineParser(final InteractiveRebase owner,
				   String commentChar,
				   final LocalGitRepository config,
				   final List commands) {
		super(commentChar);
		this.owner = owner;
		this.config = config;
		this.commands = commands;
	}

	@Override
	@Nullable
	protected String parseLine(@NotNull String commitName,
								   @NotNull TodoToken command,
	                               String line) {
		if (command != TodoToken.pick && command != TodoToken.fixup) {
			return "Unexpected command in line: " + line;
		} else {
			CommitId commit;
			try {
				commit = config.resolveName(commitName);
			} catch (OperationFailedException e) {
				return "Could not find commit " + commitName + " in line " + line;
			}

			GitCommitInfo commitInfo;
			try {
				commitInfo = config.getCommit(commit);
			} catch (OperationFailedException e) {
				return "Failed to read commit info for " + commit;
			}

			// A root commit has zero parents, so it is rejected too, with the same merge-commit
			// message.
			if (commitInfo.getParents().size() != 1) {
				return "The commit " + commitName + " is a merge commit and merge commits are not supported.";
			} else {
				commands.add(new TodoEntry(commit, commitInfo, command == TodoToken.pick));
				return null;
			}
		}
	}
}
