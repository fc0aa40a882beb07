package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TodoCommitParser extends LineParser {
  final LocalGitRepository git;
  final List commits;

  TodoCommitParser(String commentChar, LocalGitRepository git,
                  List commits) {
    super(commentChar);
    this.git = git;
    this.commits = commits;
  }

  @Override
  @Nullable
  protected String parseLine(@NotNull String word, @NotNull TodoToken token,
                             String line) {
    try {
      // A full SHA known to the repository is used directly; any other word, such as an
      // abbreviated hash, is resolved by name.
      CommitId commit = ShaUtils.isSha(word) ? ShaUtils.parseShaChecked(word) : null;

      if (commit != null && git.containsCommit(commit)) {
        commits.add(commit);
      }
      else {
        commits.add(git.resolveName(word));
      }
      return null;
    }
    catch (OperationFailedException m) {
      // Returning a message, rather than throwing, makes readTodoFile log it and discard the whole
      // list.
      return "Could not find commit " + word + " in line " + line;
    }
  }
}
