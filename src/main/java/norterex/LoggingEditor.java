/*
 * Wraps another SvnEditor and writes a debug line for each editor call before forwarding it
 * unchanged, returning whatever the wrapped editor returns. Null checks on required arguments run
 * first, so a bad call throws before anything is logged or forwarded.
 */
package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;

public class LoggingEditor
  implements SvnEditor
{
  final SvnEditor delegate;
  final LevelLogger log;

  public LoggingEditor(SvnEditor delegate, LevelLogger log)
  {
    this.log = log;
    this.delegate = delegate;
  }

  @Override
  public void addNode(@NotNull BranchBinding backingRepository, @Nullable String path, long revision)
  {
    if (backingRepository == null) throwNullError(0);
    // The log label for addNode is "addBranch"; likewise openNode, reset and closeNode appear as
    // "openBranch", "closeBranch" and "deleteBranch", so search the logs by these labels.
    log("addBranch", backingRepository, path, Long.valueOf(revision));
    this.delegate.addNode(backingRepository, path, revision);
  }

  @Override
  public void openNode(@NotNull BranchBinding backingRepository, long revision)
  {
    if (backingRepository == null) throwNullError(1);
    log("openBranch", backingRepository, Long.valueOf(revision));
    this.delegate.openNode(backingRepository, revision);
  }

  @Override
  public void reset()
  {
    log("closeBranch");
    this.delegate.reset();
  }

  @Override
  public void closeNode(@NotNull BranchBinding binding)
  {
    if (binding == null) throwNullError(2);
    // Only the label is logged here; the binding is left out of the line.
    log("deleteBranch");
    this.delegate.closeNode(binding);
  }

  @Override
  public void targetRevision(long revision)
  {
    log("targetRevision", Long.valueOf(revision));
    this.delegate.targetRevision(revision);
  }

  @Override
  public void openRoot(long revision)
  {
    log("openRoot", Long.valueOf(revision));
    this.delegate.openRoot(revision);
  }

  @Override
  public void deleteEntry(@NotNull String path, long revision)
  {
    if (path == null) throwNullError(3);
    log("deleteEntry", path, Long.valueOf(revision));
    this.delegate.deleteEntry(path, revision);
  }

  @Override
  public void absentDir(@NotNull String path)
  {
    if (path == null) throwNullError(4);
    log("absentDir", path);
    this.delegate.absentDir(path);
  }

  @Override
  public void absentFile(@NotNull String path)
  {
    if (path == null) throwNullError(5);
    log("absentFile", path);
    this.delegate.absentFile(path);
  }

  @Override
  public void addDir(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision)
  {
    if (path == null) throwNullError(6);
    log("addDir", path, copyFromPath, Long.valueOf(copyFromRevision));
    this.delegate.addDir(path, copyFromPath, copyFromRevision);
  }

  @Override
  public void openDir(@NotNull String path, long revision)
  {
    if (path == null) throwNullError(7);
    log("openDir", path, Long.valueOf(revision));
    this.delegate.openDir(path, revision);
  }

  @Override
  public void changeDirProperty(@NotNull String name, @Nullable SVNPropertyValue value)
  {
    if (name == null) throwNullError(8);
    // A null property value is logged as the bare word null, which formatArgs writes without
    // quotes.
    log("changeDirProperty", name, value);
    this.delegate.changeDirProperty(name, value);
  }

  @Override
  public void closeDir()
    throws EditorException
  {
    log("closeDir");
    this.delegate.closeDir();
  }

  @Override
  public void addFile(@NotNull String path, @Nullable String copyFromPath, long copyFromRevision)
  {
    if (path == null) throwNullError(9);
    log("addFile", path, copyFromPath, Long.valueOf(copyFromRevision));
    this.delegate.addFile(path, copyFromPath, copyFromRevision);
  }

  @Override
  public void openFile(@NotNull String path, long revision)
  {
    if (path == null) throwNullError(10);
    log("openFile", path, Long.valueOf(revision));
    this.delegate.openFile(path, revision);
  }

  @Override
  public void changeFileProperty(@NotNull String path, @NotNull String name, @Nullable SVNPropertyValue value)
  {
    if (path == null) throwNullError(11);
    if (name == null) throwNullError(12);
    log("changeFileProperty", path, name, value);
    this.delegate.changeFileProperty(path, name, value);
  }

  @Override
  public void closeFile(@NotNull String path, @Nullable String textChecksum)
    throws EditorException
  {
    if (path == null) throwNullError(13);
    log("closeFile", path, textChecksum);
    this.delegate.closeFile(path, textChecksum);
  }

  @Override
  public SVNCommitInfo closeEdit()
    throws EditorException
  {
    log("closeEdit");
    return this.delegate.closeEdit();
  }

  @Override
  public void abortEdit()
  {
    log("abortEdit");
    this.delegate.abortEdit();
  }

  @Override
  public void applyTextDelta(@NotNull String path, @Nullable String baseChecksum)
  {
    if (path == null) throwNullError(14);
    log("applyTextDelta", path, baseChecksum);
    this.delegate.applyTextDelta(path, baseChecksum);
  }

  @Override
  public OutputStream textDeltaChunk(@NotNull String path, @NotNull SVNDiffWindow diffWindow)
  {
    if (path == null) throwNullError(15);
    if (diffWindow == null) throwNullError(16);
    // Only the path is logged; the diff window itself is left out of the line.
    log("textDeltaChunk", path);
    return this.delegate.textDeltaChunk(path, diffWindow);
  }

  @Override
  public void textDeltaEnd(@NotNull String path)
  {
    if (path == null) throwNullError(17);
    log("textDeltaEnd", path);
    this.delegate.textDeltaEnd(path);
  }

  /**
   * finish is forwarded without a log line.
   */
  @Override
  public void finish()
  {
    this.delegate.finish();
  }

  /**
   * Joins the call label and its arguments with formatArgs and hands the result to the logger at
   * debug level.
   */
  private void log(Object... args)
  {
    String str = formatArgs(args);
    this.log.debug(str);
  }

  /**
   * Quotes strings, prints null as null and uses toString for everything else, separated by single
   * spaces. Example: log("openDir", "a/b", 5L) gives the text "openDir" "a/b" 5, with quotes
   * around the two strings only.
   */
  @NotNull
  private static String formatArgs(Object[] args)
  {
    if ((args == null) || (args.length == 0)) {
      return "";
    }

    StringBuilder builder = new StringBuilder();

    for (Object arg : args) {
      if (arg == null)
        builder.append("null");
      else if ((arg instanceof String))
        builder.append('"').append(arg).append('"');
      else {
        builder.append(arg.toString());
      }
      builder.append(' ');
    }

    // Drops the trailing space after the last argument; the length check above ensures at least
    // one argument was appended.
    builder.deleteCharAt(builder.length() - 1);

    String str = builder.toString();
    if (str == null) throwNullError(18);
    return str;
  }

  /**
   * Picks the message by case number: 18 is a null result from formatArgs and throws
   * IllegalStateException. Cases 12 and 16 name argument 1, since name and diffWindow are second
   * parameters; all others name argument 0 and throw IllegalArgumentException.
   */
  private static void throwNullError(int n) {
    String str;
    switch (n) {
    case 18:
      str = "@NotNull method must not return null"; break;
    default:
      str = "Argument %s for @NotNull parameter must not be null"; break;
    }
    int size;
    switch (n) {
    case 18:
      size = 0; break;
    default:
      size = 1; break;
    }
    Object[] arrayOfObject = new Object[size];
    switch (n) {
    case 12:
    case 16:
      arrayOfObject[0] = "1"; break;
    case 18:
      break;
    default:
      arrayOfObject[0] = "0"; break;
    }
    String message = String.format(str, arrayOfObject);
    switch (n) {
    case 18:
      throw new IllegalStateException(message);
    default:
      throw new IllegalArgumentException(message);
    }
  }
}
