package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rebase todo command that replaces the message of the commit just created; the message is
 * written to a temporary file because it may span several lines.
 */
public class CommitMessageOption implements TodoLineWriter {
	private final String message;

	public CommitMessageOption(@NotNull String message) {
		this.message = message;
	}

	@NotNull
	@Override
	public String toTodoLine(@Nullable Path repositoryRoot) throws IOException {
		final Path messageFile = Files.createTempFile("norterex-message", ".txt");
		messageFile.toFile().deleteOnExit();
		Files.write(messageFile, message.getBytes(StandardCharsets.UTF_8));
		// single quotes are closed, escaped and reopened for the shell
		final String path = messageFile.toAbsolutePath().toString().replace('\\', '/');
		return "exec git commit --amend --allow-empty --cleanup=verbatim -F '" + path.replace("'", "'\\''") + "'";
	}
}
