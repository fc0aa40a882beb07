/*
 * Loads one changeset record by running a log command through HgCommand with a debug flag, a style
 * file and a single revision. It then parses the NUL-separated fields into an immutable LogEntry.
 * loadLogEntry runs the command and checks the marker lines around the record, and parse reads the
 * fields in a fixed order that must match the command's output. hashOf is a null-tolerant shortcut
 * to the hash.
 */
package norterex;

import com.miratra.q.io.PathUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogEntry {

  private final int revision;
  private final CommitId commitId;
  private final Date date;
  private final String message;
  private final BookmarkRequest author;
  private final String hash;
  private final ChangesetPhase phase;

  private final CommitId parentId;
  private final int parentIndex;
  private final CommitId parentRef;
  private final int changeCount;

  /**
   * Returns null when the output does not begin with the opening marker. Otherwise it requires the
   * commit keyword, parses one entry and then requires the closing marker.
   */
  public static @org.jetbrains.annotations.Nullable LogEntry loadLogEntry(@NotNull CommandExecutor context, int rev) {
    HgCommand cmd = new HgCommand("log", context);
    cmd.addArgument("--debug");
    // The style file decides the field layout that parse reads, so the two must change together.
    cmd.addFlag("--style", PathUtils.toPathString(getStylePath()));
    
    cmd.addOption("--rev", rev);
    
    // overrides defaults.log with an empty value
    cmd.addFlag("--config", "defaults.log=");
    
    return (LogEntry) cmd.executeWithResult((OutputReader reader) -> {
      // Sets NUL as the reader's separator before any field is read.
      reader.setSeparator((char) 0);
      if (!reader.tryExpect("[)]bYQHP.&?C.G-J7NCE", true)) {
        return null;
      }
      reader.expect("commit", true);
      LogEntry result = LogEntry.parse(reader);
      reader.expect("[)]bYQHP.&?C.G-J7NCE", false);
      return result;
    });
  }

  @NotNull
  public static LogEntry parse(OutputReader reader) throws IOException {
    // Reads the fields in a fixed order: node id, revision number, phase name, hash, date, user,
    // then two parent id/revision pairs. A change in that order would shift every later value.
    CommitId nodeId = reader.readRevision();
    final int revision = reader.readInt();
    // An unrecognized phase name becomes PUBLIC through fromName.
    ChangesetPhase phase = ChangesetPhase.fromName(reader.readString());
    String hash = reader.readString();
    Date date = reader.readDate();
    String user = reader.readString();

    CommitId parent1Id = reader.readRevision();
    int parent1Rev = reader.readInt();
    CommitId parent2Id = reader.readRevision();
    int parent2Rev = reader.readInt();
    // A NUL must come directly before the message. The message runs up to the next NUL and must be
    // followed by a newline.
    reader.expect("\0", false);
    String msg = reader.readUntil('\0');
    reader.expect("\n", false);
    // The first parent's id and revision become parentId and parentIndex; the second parent's id
    // and revision are stored as parentRef and changeCount.
    return new LogEntry(
      revision,
      nodeId,
      date,
      msg,
      new BookmarkRequest(user),
      hash,
      phase,
      parent1Id,
      parent1Rev,
      parent2Id,
      parent2Rev);
  }

  @org.jetbrains.annotations.Nullable
  public static String hashOf(@org.jetbrains.annotations.Nullable LogEntry logEntry) {
    return logEntry != null ? logEntry.getHash() : null;
  }

  public static Path getStylePath() {
    // Resolves the style file through HgCommand.findExtension on each call.
    return HgCommand.findExtension("sgchangeset-root.style");
  }

  private LogEntry(
      int revision,
      CommitId commitId,
      Date date,
      String message,
      BookmarkRequest author,
      String hash,
      ChangesetPhase phase,
      @org.jetbrains.annotations.Nullable CommitId parentId,
      int parentIndex,
      @org.jetbrains.annotations.Nullable CommitId parentRef,
      int changeCount) {

    this.revision = revision;
    this.commitId = commitId;
    this.date = date;
    this.message = message;
    this.author = author;
    this.hash = hash;
    this.phase = phase;

    this.parentId = parentId;
    this.parentIndex = parentIndex;
    this.parentRef = parentRef;
    this.changeCount = changeCount;
  }

  public String toString() {
    return revision + ": " + commitId;
  }

  public int getRevision() {
    return revision;
  }

  public CommitId getCommitId() {
    return commitId;
  }

  public Date getDate() {
    return date;
  }

  public String getMessage() {
    return message;
  }

  /**
   * The named branch of the revision, which the record carries in the same field as getAuthor.
   */
  public BookmarkRequest getHead() {
    return author;
  }

  public BookmarkRequest getAuthor() {
    return author;
  }

  public ChangesetPhase getPhase() {
    return phase;
  }

  /**
   * Shortened from the full message by CommitMessageShortener on every call; the result is not
   * cached.
   */
  public String getSubject() {
    return CommitMessageShortener.toShortMessage(message);
  }

  public String getHash() {
    return hash;
  }

  @org.jetbrains.annotations.Nullable
  public CommitId getParentId() {
    return parentId;
  }

  public int getParentIndex() {
    return parentIndex;
  }

  @org.jetbrains.annotations.Nullable
  public CommitId getParentRef() {
    return parentRef;
  }

  public int getChangeCount() {
    return changeCount;
  }
}
