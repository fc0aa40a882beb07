package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import com.miratra.q.io.IoUtils;
import com.miratra.q.io.PathUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RebaseState {
  private static final JdkLogger log = LoggerFactory.getLogger("norterex.core.rebase");

  private final CommitId origHead;
  private final CommitId rewritten;
  @Nullable
  private final CommitId onto;
  @Nullable
  private final CommitId amendHead;
  @Nullable
  private final List todoList;
  @Nullable
  private final List doneList;
  /**
   * Zero-based index parsed from the apply directory's next file; Integer.MAX_VALUE when that
   * value is unknown and for every merge or interactive state.
   */
  private final int nextIndex;
  private final String headName;
  private final GitCommitInfo origCommit;
  private final boolean interactive;
  private final RebaseStateKind action;
  private final String message;

  /**
   * Returns null when the path is not a regular file. Otherwise it decodes the whole file as UTF-8
   * and trims it, which drops the trailing newline git writes. An IOException is wrapped in
   * OperationFailedException.
   */
  @Nullable
  public static String readTrimmed(Path path) throws OperationFailedException {
    if (!Files.isRegularFile(path)) {
      return null;
    }

    try {
      final InputStream in = Files.newInputStream(path);
      try {
        final byte[] bytes = IoUtils.readAll(in);
        return new String(bytes, StandardCharsets.UTF_8).trim();
      }
      finally {
        in.close();
      }
    }
    catch (IOException e) {
      throw new OperationFailedException(e);
    }
  }

  /**
   * Returns null for any repository state other than the three rebasing states. A read failure in
   * a loader is logged at error level and also yields null instead of propagating.
   */
  @Nullable
  public static RebaseState load(LocalGitRepository repo) {
    try {
      GitRepository _repo = repo.getGitRepo();
      RepositoryOperationState state = _repo.getRepositoryState();
      if (state == RepositoryOperationState.REBASING_REBASING)
        return loadApply(repo);
      if (state == RepositoryOperationState.REBASING_MERGE)
        return loadMerge(repo);
      if (state == RepositoryOperationState.REBASING_INTERACTIVE)
        return loadInteractive(repo);
      return null;
    }
    catch (OperationFailedException m) {
      log.error(m.getMessage());
      return null;
    }
  }


  /**
   * Does nothing unless split is set. Files.createFile throws if the marker already exists or the
   * rebase-merge directory is absent. loadInteractive looks for this marker in the repository's
   * rebase-merge directory, so path must be that same git directory.
   */
  public static void createSplitMarker(boolean split, Path path)
    throws OperationFailedException {
    if (split) {
      Path flag = path.resolve("rebase-merge/norterex-split");
      try {
        Files.createFile(flag);
      }
      catch (Exception e) {
        throw new OperationFailedException("Failed to create " + flag, e);
      }
    }
  }

  private RebaseState(@Nullable CommitId origHead,
                      @Nullable CommitId rewritten,
                      @Nullable CommitId onto,
                      @Nullable CommitId amendHead,
                      @Nullable List todoList,
                      @Nullable List doneList,
                      int nextIndex,
                      @Nullable String headName,
                      @Nullable GitCommitInfo origCommit,
                      boolean interactive,
                      @NotNull RebaseStateKind action,
                      @Nullable String message) {
    this.origHead = origHead;
    this.rewritten = rewritten;
    this.onto = onto;
    this.amendHead = amendHead;
    this.todoList = todoList;
    this.doneList = doneList;
    this.nextIndex = nextIndex;
    this.headName = headName;
    this.origCommit = origCommit;
    this.interactive = interactive;
    this.action = action;
    this.message = message;
  }

  @Nullable
  public CommitId getOrigHead() {
    return origHead;
  }

  @Nullable
  public CommitId getRewritten() {
    return rewritten;
  }

  @Nullable
  public CommitId getOnto() {
    return onto;
  }

  @Nullable
  public CommitId getAmendHead() {
    return amendHead;
  }

  @Nullable
  public String getHeadName() {
    return headName;
  }

  @Nullable
  public GitCommitInfo getOrigCommit() {
    return origCommit;
  }

  public boolean isInteractive() {
    return interactive;
  }

  @NotNull
  public RebaseStateKind getAction() {
    return action;
  }

  @Nullable
  public List getTodoList() {
    return todoList != null ? Collections.unmodifiableList(todoList) : null;
  }

  @Nullable
  public List getDoneList() {
    return doneList != null ? Collections.unmodifiableList(doneList) : null;
  }

  public int getNextIndex() {
    return nextIndex;
  }

  @Nullable
  public String getMessage() {
    return message;
  }

  private static RebaseState loadApply(LocalGitRepository repo) throws OperationFailedException {
    GitRepository _repo = repo.getGitRepo();
    Path path = _repo.getDirectoryPath().resolve("rebase-apply");

    // readHeadCommit is called for each file in turn. A file the rebase did not write can
    // therefore leave the matching field null.
    CommitId origHead = LocalGitRepository.readHeadCommit(path.resolve("orig-head"), _repo);
    CommitId origCommitId = LocalGitRepository.readHeadCommit(path.resolve("original-commit"), _repo);
    CommitId onto = LocalGitRepository.readHeadCommit(path.resolve("onto"), _repo);
    CommitId rewritten = readRewritten(path.resolve("rewritten"), _repo);
    String headName = readTrimmed(path.resolve("head-name"));
    GitCommitInfo origCommit = origCommitId != null ? repo.getCommit(origCommitId) : null;

    // Stays Integer.MAX_VALUE when the next file's content does not parse as an int. A next file
    // holding 3 gives index 2, because git counts from 1.
    int nextIndex = Integer.MAX_VALUE;
    try {
      String _next = readTrimmed(path.resolve("next"));
      nextIndex = Integer.parseInt(StringHelpers.nullToEmpty(_next)) - 1;
    }
    catch (NumberFormatException ignore) {
    }

    String message = readMessage(path);

    return new RebaseState(origHead, rewritten, onto, null, null, null,
      nextIndex, headName, origCommit, false, RebaseStateKind.apply, message);
  }

  /**
   * Reads the same files as loadApply, but from rebase-merge. No next index is read, so nextIndex
   * is Integer.MAX_VALUE and the lists and amend head are null.
   */
  private static RebaseState loadMerge(LocalGitRepository repo) throws OperationFailedException {
    GitRepository _repo = repo.getGitRepo();
    Path path = _repo.getDirectoryPath().resolve("rebase-merge");

    CommitId origHead = LocalGitRepository.readHeadCommit(path.resolve("orig-head"), _repo);
    CommitId origCommitId = LocalGitRepository.readHeadCommit(path.resolve("original-commit"), _repo);
    CommitId onto = LocalGitRepository.readHeadCommit(path.resolve("onto"), _repo);
    CommitId rewritten = readRewritten(path.resolve("rewritten"), _repo);
    String headName = readTrimmed(path.resolve("head-name"));
    GitCommitInfo origCommit = origCommitId != null ? repo.getCommit(origCommitId) : null;

    String message = readMessage(path);

    return new RebaseState(origHead, rewritten, onto, null, null, null,
      Integer.MAX_VALUE, headName, origCommit, false, RebaseStateKind.merge, message);
  }

  private static RebaseState loadInteractive(LocalGitRepository repo)
    throws OperationFailedException {
    GitRepository _repo = repo.getGitRepo();
    Path path = _repo.getDirectoryPath().resolve("rebase-merge");

    CommitId origHead = LocalGitRepository.readHeadCommit(path.resolve("orig-head"), _repo);
    CommitId origCommit = LocalGitRepository.readHeadCommit(path.resolve("original-commit"), _repo);

    // When original-commit is absent, the commit named in stopped-sha is used as the commit the
    // rebase is paused on.
    if (origCommit == null) {
      origCommit = readStoppedSha(repo);
    }

    CommitId onto = LocalGitRepository.readHeadCommit(path.resolve("onto"), _repo);
    CommitId amendHead = findAmendCommit(origHead, onto, path, repo);

    // A stop recognised as an amend becomes split if the marker file exists and modify if it does
    // not. Otherwise the state is plain interactive.
    RebaseStateKind action = RebaseStateKind.interactive;
    if (amendHead != null) {
      action = Files.isRegularFile(path.resolve("norterex-split"))
               ? RebaseStateKind.split : RebaseStateKind.modify;
    }

    List todoList = readTodoFile("git-rebase-todo", repo);

    List doneList = null;
    try {
      doneList = readTodoFile("done", repo);
    }
    catch (OperationFailedException m) {
      log.debug(m.getMessage());
    }

    if (todoList != null) {
      if (origCommit != null) {
        if (action != RebaseStateKind.modify && action != RebaseStateKind.split &&
          !todoList.contains(origCommit)) {
          todoList.add(0, origCommit);
        }
        if (doneList != null && action != RebaseStateKind.modify) {
          doneList.remove(origCommit);
        }
      }
    }
    else {
      doneList = null;
    }

    CommitId rewritten = readRewritten(path.resolve("rewritten"), _repo);
    String headName = readTrimmed(path.resolve("head-name"));
    GitCommitInfo origCommitInfo = origCommit != null ?
      repo.getCommit(origCommit) : null;

    String message = readMessage(path);

    return new RebaseState(origHead, rewritten, onto, amendHead, todoList, doneList,
      Integer.MAX_VALUE, headName, origCommitInfo, true, action, message);
  }

  @Nullable
  private static String readMessage(Path path) throws OperationFailedException {
    Path file = path.resolve("message");
    return readTrimmed(file);
  }

  @Nullable
  private static CommitId findAmendCommit(@Nullable CommitId origHead,
                                          @Nullable CommitId onto,
                                          @NotNull Path path,
                                          @NotNull LocalGitRepository repo)
    throws OperationFailedException {
    if (origHead == null || onto == null) {
      return null;
    }

    Path amendFile = path.resolve("amend");
    CommitId amend = LocalGitRepository.readHeadCommit(amendFile, repo.getGitRepo());
    if (amend == null) {
      return null;
    }

    List commits = new ArrayList();
    CommitId cursor = origHead;
    // The loop ends either at onto or at a commit with no parents; a chain that never reaches onto
    // clears the list.
    while (true) {
      if (Objects.equals(cursor, onto)) {
        break;
      }
      GitCommitInfo info = repo.getCommit(cursor);
      if (info.getParents().isEmpty()) {
        commits.clear();
        break;
      }
      else {
        commits.add(cursor);
      }
      cursor = info.getParents().get(0);
    }
    if (commits.size() == 0) {
      return null;
    }
    CommitId last = (CommitId) commits.remove(commits.size() - 1);
    if (!Objects.equals(last, amend)) {
      return null;
    }
    List todo = RebaseState.readTodoFile("git-rebase-todo", repo);
    if (todo == null) {
      return null;
    }
    for (Iterator next = todo.iterator(); next.hasNext(); ) {
      CommitId _next = (CommitId) next.next();
      if (commits.isEmpty()) {
        return null;
      }
      if (!((CommitId) commits.remove(commits.size() - 1)).equals(_next)) {
        return null;
      }
    }
    return commits.isEmpty() ? last : null;
  }

  /**
   * Every non-blank line must split into exactly two space-separated fields whose first field
   * parses as a SHA. Only the last line's first SHA is kept and then peeled to a commit. A missing
   * file gives null. A malformed line fails the whole read with OperationFailedException.
   */
  @Nullable
  private static CommitId readRewritten(Path path, GitRepository repo)
    throws OperationFailedException {
    if (!Files.isRegularFile(path)) {
      return null;
    }

    CommitId lastId = null;
    try {
      final BufferedReader reader = Files.newBufferedReader(path);
      try {
        String line;
        while ((line = reader.readLine()) != null) {
          if (line.trim().isEmpty())
            continue;

          List parts = StringHelpers.split(line, " ", false);
          if (parts.size() != 2)
            throw new IOException("Invalid rewritten file '" + PathUtils.displayName(path) + "'");

          try {
            lastId = ShaUtils.parseShaChecked((String) parts.get(0));
          }
          catch (OperationFailedException m) {
            throw new OperationFailedException(PathUtils.displayName(path) + " contains invalid SHA.");
          }
        }
      }
      finally {
        reader.close();
      }
    }
    catch (IOException e) {
      throw new OperationFailedException(e);
    }

    return GitRepository.peelToCommitOrNull(lastId, repo);
  }

  /**
   * Resolves the trimmed contents of rebase-merge/stopped-sha by name through the repository.
   * Returns null when the file is absent.
   */
  @Nullable
  private static CommitId readStoppedSha(LocalGitRepository repo)
    throws OperationFailedException {
    Path file = repo.getGitRepo().getDirectoryPath().resolve("rebase-merge").resolve("stopped-sha");

    if (!Files.isRegularFile(file)) {
      return null;
    }

    String sha = readTrimmed(file);
    if (sha == null) {
      return null;
    }
    return repo.resolveName(sha);
  }

  @Nullable
  private static List readTodoFile(String name, LocalGitRepository repo)
    throws OperationFailedException {
    Path file = repo.getGitRepo().getDirectoryPath().resolve("rebase-merge").resolve(name);
    if (!Files.isRegularFile(file)) {
      return null;
    }

    String commentChar = repo.getConfig().
      getString("core", null, "commentChar");
    if (commentChar == null) {
      commentChar = "#";
    }

    try {
      List result = new ArrayList();
      TodoCommitParser parser2 = new TodoCommitParser(commentChar, repo, result);
      String error = parser2.parseFile(file);
      if (error == null) {
        return result;
      }
      else {
        log.debug(error);
        return null;
      }
    }
    catch (IOException e) {
      throw new OperationFailedException(e);
    }
  }
}
