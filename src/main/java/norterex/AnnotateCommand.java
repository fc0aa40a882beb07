/*
 * Runs the repository's annotate command for one file at one commit, parses each output line into
 * a line number, a source file and the line's text, and passes those to the caller's handler in
 * output order.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnnotateCommand extends BaseGitCommand {

	public AnnotateCommand(@NotNull LocalHgRepository context1) {
		super(context1);
	}

	public void annotate(@NotNull RepoPath path, @Nullable CommitId commitId, @NotNull AnnotationLineHandler handler) throws OperationFailedException {
		// A null commit means the current head as returned by requireHead, so callers can annotate
		// the head without knowing its id.
		if (commitId == null) {
			commitId = getContext().requireHead();
		}

		final HgCommand command = new HgCommand("annotate", getContext().getSession());

		// The parser below expects each line as a number, a space, a file name, then ': ' and the
		// text.
		command.addArgument("--number");
		command.addArgument("--file");

		command.addArgument("-r");
		command.addArgument(commitId.asString());

		command.addArgument(path.getNativePath());

		command.execute(line -> {
			String lineText = line.readLine();

			while (true) {
				// An empty or missing line ends reading, so a blank line stops the loop even if
				// more output follows.
				if (lineText == null || lineText.length() == 0) {
					break;
				}

				// After trimming, '12 src/a.txt: foo' splits at the first space and the first ': '
				// into number 12, file src/a.txt and text foo.
				lineText = StringHelpers.trimChars(lineText, " ", true, false);

				final int p1 = lineText.indexOf(" ");
				if (p1 == -1) {
					throw new WrappedException("Unexpected line '" + lineText + "'.");
				}

				final int lineNumber;
				try {
					lineNumber = Integer.parseInt(lineText.substring(0, p1).trim());
				} catch (NumberFormatException e) {
					throw new OperationFailedException(e);
				}

				final int p2 = lineText.indexOf(": ");
				if (p2 == -1) {
					throw new WrappedException("Unexpected line '" + lineText + "'.");
				}

				final String file = lineText.substring(p1 + 1, p2).trim();

				final String annotatedLine = lineText.substring(p2 + 2);

				handler.handleLine(lineNumber, RepoPath.fromRelative(file), annotatedLine);

				lineText = line.readLine();
			}
		});
	}

}
