package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class CommitAmendCommand implements TodoLineWriter {
	private final String authorName;
	private final String authorEmail;

	public CommitAmendCommand(String authorName, String authorEmail) {
		this.authorName = authorName;
		this.authorEmail = authorEmail;
	}

	/**
	 * Each single quote in the name or email becomes '\'' so that, for example, a name like
	 * O'Brien still reaches git as one --author argument.
	 */
	@NotNull
	@Override
	public String toTodoLine(Path repositoryRoot) {
		// single quotes are closed, escaped and reopened for the shell
		return "exec git commit --amend --allow-empty --no-edit --author='" + authorName.replace("'", "'\\''") + " <" + authorEmail.replace("'", "'\\''") + ">'";
	}
}
