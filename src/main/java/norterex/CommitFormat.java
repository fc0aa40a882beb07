package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "git-svn-id: URL@REVISION UUID" line that records a commit's SVN origin at the end of its
 * message.
 */
public final class CommitFormat {
    public static final CommitFormat INSTANCE = new CommitFormat();
    public static final CommitFormat DEFAULT = INSTANCE;

    private static final String PREFIX = "git-svn-id: ";

    private CommitFormat() {
    }

    /**
     * The message with the metadata line appended after a blank line; the metadata's path is the
     * repository UUID.
     */
    @NotNull
    public String format(@Nullable String message, @NotNull SvnCommitMetadata metadata) {
        String line = PREFIX + metadata.getRootUrl() + "@" + metadata.getRevision() + " " + metadata.getPath();
        String text = message == null ? "" : message.replaceAll("\\s+$", "");
        return text.isEmpty() ? line + "\n" : text + "\n\n" + line + "\n";
    }

    /**
     * The metadata of the last "git-svn-id:" line of the message, or null when it has none or the
     * revision is not a number.
     */
    @Nullable
    public SvnCommitMetadata parse(@NotNull String message) throws BindingFormatException {
        int start = message.lastIndexOf(PREFIX);
        if (start < 0 || (start > 0 && message.charAt(start - 1) != '\n')) {
            return null;
        }
        int end = message.indexOf('\n', start);
        String line = message.substring(start + PREFIX.length(), end < 0 ? message.length() : end).trim();
        int space = line.indexOf(' ');
        String location = space < 0 ? line : line.substring(0, space);
        String uuid = space < 0 ? "" : line.substring(space + 1).trim();
        int at = location.lastIndexOf('@');
        if (at < 0) {
            return null;
        }
        long revision;
        try {
            revision = Long.parseLong(location.substring(at + 1));
        } catch (NumberFormatException e) {
            return null;
        }
        return new SvnCommitMetadata(RepositoryUrl.of(location.substring(0, at)), revision, uuid);
    }
}
