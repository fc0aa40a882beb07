package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Like CommitAmendCommand, but it also sets the author date.
 */
public class CommitAmendWithDateCommand implements TodoLineWriter {
	private final PersonInfo author;

	public CommitAmendWithDateCommand(@NotNull PersonInfo author) {
		this.author = author;
	}

	@NotNull
	@Override
	public String toTodoLine(Path repositoryRoot) {
		// single quotes are closed, escaped and reopened for the shell
		return "exec git commit --amend --allow-empty --no-edit --author='" + author.getName().replace("'", "'\\''") + " <" + author.getEmail().replace("'", "'\\''") + ">' --date='" + GitRepository.formatRawDate(author) + "'";
	}
}
