package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A git-svn work tree: the "git-svn-id:" line that git-svn appends to commit messages is split off
 * the message as its metadata.
 */
public final class SvnWorkTreeKind extends WorkTreeKind {
    public static final SvnWorkTreeKind INSTANCE = new SvnWorkTreeKind();

    private static final String SVN_ID_PREFIX = "git-svn-id: ";

    private SvnWorkTreeKind() {
    }

    @NotNull
    @Override
    public PushDecision parseCommitMessageAndMetaData(@NotNull String message) {
        final int start = message.lastIndexOf(SVN_ID_PREFIX);
        if (start < 0 || (start > 0 && message.charAt(start - 1) != '\n')) {
            return new PushDecision(message, null);
        }
        int end = message.indexOf('\n', start);
        if (end < 0) {
            end = message.length();
        }
        final String metadata = message.substring(start, end).trim();
        final String text = (message.substring(0, start) + message.substring(end)).replaceAll("\\s+$", "");
        return new PushDecision(text, metadata);
    }
}
