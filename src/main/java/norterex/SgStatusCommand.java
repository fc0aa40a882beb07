/*
 * Runs the sgstatus command in a repository's session, hands its output to a listener through a
 * StatusHandler, and maps status letters onto file states.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class SgStatusCommand {
  final LocalHgRepository repository;
  private final BackgroundContext config;

  public static SgStatusCommand create(LocalHgRepository repository, ConfigHolder configHolder) {
    return new SgStatusCommand(repository, configHolder.getConfig());
  }

  private SgStatusCommand(@NotNull LocalHgRepository repository, BackgroundContext config) {
    this.repository = repository;
    this.config = config;
  }

  public PathSpec execute(SgStatusListener listener) {
    // The command runs in the repository's session with the sgstatus extension configured, and
    // each result goes to the listener through a StatusHandler.
    HgCommand command = new HgCommand("sgstatus", this.repository.getSession());
    command.addExtensionConfig("sgstatus");
    command.execute(new StatusHandler(this, listener));
    // The returned spec covers the root recursively, meaning the whole repository, whatever the
    // command reported.
    PathSpec pathSpec = new PathSpec();
    pathSpec.add(RepoPath.ROOT, ChangeKind.RECURSIVE);
    return pathSpec;
  }

  /**
   * Maps a status letter to FileTrackingState; any other letter throws WrappedException carrying it.
   */
  static FileTrackingState toFileStatus(char indexStatus) {
    switch(indexStatus) {
    case '!':
      return FileTrackingState.MISSING;
    case '?':
      return FileTrackingState.UNTRACKED;
    case 'C':
      return FileTrackingState.TRACKED;
    case 'I':
      return FileTrackingState.IGNORED;
    default:
      throw new WrappedException(String.valueOf(indexStatus));
    }
  }

  /**
   * The work-tree letter is checked first: a blank hands the choice to the index letter, so ('M',
   * ' ') gives MODIFIED, while 'X' or 'Y' give CONFLICT or MERGED whatever the index letter is, so
   * ('A', 'X') gives CONFLICT.
   */
  static FileStatus toChangeStatus(char indexStatus, char workTreeStatus) {
    switch(workTreeStatus) {
    case ' ':
      switch(indexStatus) {
      case '!':
        return FileStatus.MISSING;
      case '?':
        return FileStatus.UNTRACKED;
      case 'A':
        return FileStatus.ADDED;
      case 'C':
        return FileStatus.UNCHANGED;
      case 'I':
        return FileStatus.IGNORED;
      case 'M':
        return FileStatus.MODIFIED;
      case 'O':
        return FileStatus.COPIED;
      case 'R':
        return FileStatus.REMOVED;
      // An unknown index letter under a blank work-tree letter throws WrappedException carrying
      // that letter.
      default:
        throw new WrappedException(String.valueOf(indexStatus));
      }
    case 'X':
      return FileStatus.CONFLICT;
    case 'Y':
      return FileStatus.MERGED;
    default:
      throw new WrappedException(String.valueOf(indexStatus));
    }
  }
}
