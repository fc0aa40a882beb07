/*
 * Converts cherry-pick records between commit messages and SvnMergeInfo. A note is found in a
 * message through the LinePrefixer from notesRef. parseNote turns the note's ';'-separated entries
 * into newline-separated mergeinfo with decoded paths, and formatNote builds the same note format
 * with encoded paths. getCherryPickInfo is the only path that needs the repository: it reads the
 * commit's message and, when there is no note, falls back to the SVN metadata line, resolving it
 * to a remote and branch.
 */
package norterex;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Retrieves info about previous cherry-picks from commit notes and commit messages.
 */
public class CherryPickInfoProvider {

  /**
   * Source of commits, metadata and remote settings; the static helpers never touch it.
   */
  private final GitSvnRepository repository;

  /**
   * Reads only a note marker, with no SVN URL fallback; a message without a note hands null on to
   * MergeInfo.of.
   */
  @NotNull
  public static MergeInfo fromMessage(@NotNull String message) {
    return infoFromNote(extractNote(message));
  }

  @NotNull
  public static LinePrefixer notesRef() {
    // A new LinePrefixer is built on every call; all note reading and writing in this class uses
    // this one name.
    return new LinePrefixer("git-svn-cherry-pick");
  }

  @NotNull
  public static String readNote(@NotNull String commitMessage, @NotNull LinePrefixer notesRef) {
    return notesRef.removePrefix(commitMessage);
  }

  @NotNull
  public static String annotateMessage(@NotNull MergeInfo info, @NotNull String commitMessage) {
    // formatNote yields null when info carries no SvnMergeInfo, and prefixText then receives that
    // null.
    return appendNote(commitMessage, formatNote(info));
  }

  public CherryPickInfoProvider(GitSvnRepository repository) {
    this.repository = repository;
  }

  @NotNull
  public MergeInfo getCherryPickInfo(@NotNull GitObjectId commitId) {
    RevCommit commit = repository.getCommit(commitId);
    // The commit is fetched before the check; a commit with metadata in the repository view yields
    // MergeInfo.EMPTY and its message is not parsed.
    if (hasNote(commitId)) {
      return MergeInfo.EMPTY;
    }
    return infoFromMessage(commit.getFullMessage());
  }

  private boolean hasNote(@NotNull GitObjectId commitId) {
    return repository.getRepositoryView().findMetadata(commitId) != null;
  }

  @NotNull
  private MergeInfo infoFromMessage(String commitMessage) {
    //first look for our notation in the commit message
    String note = extractNote(commitMessage);
    if (note != null) {
      return infoFromNote(note);
    }
    //if not found, try the SVN URL
    return infoFromUrl(commitMessage);
  }

  @NotNull
  private static MergeInfo infoFromNote(@Nullable String note) {
    SvnMergeInfo info2 = parseNote(note);
    return MergeInfo.of(info2);
  }

  @NotNull
  private MergeInfo infoFromUrl(@NotNull String commitMessage) {
    SvnCommitMetadata data;
    try {
      // A message without a parsable SVN commit line gives MergeInfo.EMPTY, while an unresolved
      // remote later gives MergeInfo.of(null).
      data = CommitFormat.INSTANCE.parse(commitMessage);
    } catch (BindingFormatException e) {
      return MergeInfo.EMPTY;
    }
    return MergeInfo.of(createNote(data));
  }

  @Nullable
  private SvnMergeInfo createNote(@NotNull SvnCommitMetadata data) {
    LocationEntry location = repository.findRemoteBySelector(data);
    if (location == null) {
      return null;
    }
    SvnRemoteSettings settings = location.getSettings();
    SvnRemote remote = repository.createRemoteContext(settings);
    // Example: revision 1234 on branch path P becomes a mergeinfo holding only revision 1234 for
    // P, under the remote's relative URL.
    long v = data.getRevision();
    MergeInfoBuilder builder = new MergeInfoBuilder(remote.getRelativeUrl());
    builder.addRevision(location.getBranchLocation().getSvnPath(), v);
    return builder.build();
  }

  @Nullable
  private static String extractNote(@Nullable String commitMessage) {
    return notesRef().extractValue(commitMessage);
  }

  @NotNull
  private static String appendNote(String commitMessage, @Nullable String note) {
    return notesRef().prefixText(commitMessage, note);
  }

  /**
   * Parses a cherry-pick note whose entries are separated by ';',
   * each entry being a path optionally followed by ':' and revision ranges.
   */
  @Nullable
  private static SvnMergeInfo parseNote(@Nullable String string) {
    if (string == null) {
      return null;
    }
    // A note like "a%20b:1-3;c" splits into two entries; each becomes one line of the
    // newline-separated format that SvnMergeInfo.parse reads.
    String[] lines = string.split(";");
    // split drops trailing empty strings, so a note made only of separators such as ";;" gives
    // zero entries, while an empty note still gives one empty entry.
    if (lines.length == 0) {
      return null;
    }
    StringBuilder buffer = new StringBuilder();
    for (String line : lines) {
      appendEncodedUrl(line, buffer).append('\n');
    }
    // Drops the newline after the last entry.
    buffer.deleteCharAt(buffer.length() - "\n".length());

    String svnMergeInfo = buffer.toString();
    return SvnMergeInfo.parse(svnMergeInfo);
  }

  @Nullable
  private static String formatNote(@NotNull MergeInfo info) {
    SvnMergeInfo info2 = info.getMergeInfo();
    if (info2 == null) {
      return null;
    }
    String mergeInfoSvn = info2.formatRanges();
    // Trimming removes any trailing newline so split yields no empty last entry.
    mergeInfoSvn = mergeInfoSvn.trim();

    String[] lines = mergeInfoSvn.split("\n");
    if (lines.length == 0) {
      return null;
    }
    StringBuilder buffer = new StringBuilder();
    for (String line : lines) {
      appendDecodedUrl(buffer, line);
      buffer.append(";");
    }
    // Removes the ';' after the last entry; split always returns at least one element here, so the
    // buffer is not empty.
    buffer.deleteCharAt(buffer.length() - 1);
    return buffer.toString();
  }

  private static StringBuilder appendEncodedUrl(@NotNull String string, @NotNull StringBuilder buffer) {
    // lastIndexOf leaves any earlier ':' in the path; for "a:1-3" url is "a" and versions is
    // ":1-3", appended as '/' plus decoded "a" plus ":1-3". Without a colon no '/' is added.
    int index = string.lastIndexOf(":");
    try {
      if (index >= 0) {
        String url = string.substring(0, index);
        String versions = string.substring(index);
        url = PathUtils.stripLeadingSlash(url);
        url = PathUtils.decodePath(url);
        buffer.append('/');
        buffer.append(url);
        buffer.append(versions);
      } else {
        buffer.append(PathUtils.decodePath(string));
      }
    } catch (BindingFormatException e) {
    }
    return buffer;
  }

  private static StringBuilder appendDecodedUrl(StringBuilder buffer, String string) {
    // The path before the last ':' loses its leading slash, is encoded and gets one '/' back,
    // while the colon and ranges are copied unchanged.
    int index = string.lastIndexOf(":");
    if (index >= 0) {
      String url = string.substring(0, index);
      String versions = string.substring(index);
      url = PathUtils.stripLeadingSlash(url);
      url = PathUtils.encodePath(url);
      buffer.append('/');
      buffer.append(url);
      buffer.append(versions);
    } else {
      buffer.append(PathUtils.encodePath(string));
    }
    return buffer;
  }

}
