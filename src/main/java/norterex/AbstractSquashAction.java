/*
 * Checks whether an item's children form a squashable run of commits, and opens a squash dialog
 * for them. The run must have at least two commits, no merges, and each commit must be a parent of
 * the one before it. When the dialog finishes, a SquashTask hands the first and last commits, the
 * edited message and the chosen authorship commit to the subclass's createSquashOperation. The
 * static helpers add, strip and normalize the configured commit prefix and merge several messages
 * into one.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractSquashAction {

    /**
     * Read once when the class loads, so a later change to the setting is not seen until the class
     * is loaded again.
     */
    public static final String commitPrefix = new @QPropDescS(key = "log.useCommitMessage.prefix", def = "", alternates = "fixup! ", desc = "Configures the prefix the Log's /Use Message for Commit/ command and the Commit dialog's /Select from Log/ command will use for the commit message.") CommitPrefixOption().getValue();

    /**
     * Package-private so that SquashTask can reach the operation host and pass the listener
     * through.
     */
    final CommandContext repositoryContext;
    final RewriteResultListener operations;

    private final CommitMessageSectionFactory squashFactory;
    private final UiContext parentWindow;
    private final LastChangedProvider settings;
    private final boolean showAuthorship;

    /**
     * first is element 0 of the squashable list and last is its final element; selectedCommit is
     * null when the authorship list is hidden.
     */
    protected abstract Command createSquashOperation(@NotNull EditableCommit first, @NotNull EditableCommit last, @NotNull String message, @Nullable EditableCommit selectedCommit, @NotNull RewriteResultListener options);

    @NotNull
    public static String addPrefix(@NotNull String s) {
        if (commitPrefix != null && !s.startsWith(commitPrefix)) {
            s = commitPrefix + s;
        }

        return s;
    }

    @NotNull
    public static String normalizeMessage(@NotNull String message) {
        message = stripPrefix(message);

        return StringHelpers.trimChars(message, " ", " \r\n\t");
    }

    @NotNull
    public static String stripPrefix(@NotNull String message) {
        if (commitPrefix != null && message.startsWith(commitPrefix)) {
            message = message.substring(commitPrefix.length());
        }

        return message;
    }

    @NotNull
    public static String combineMessages(@NotNull List commits, @NotNull Stringifier stringifier) {
        final StringBuilder result = new StringBuilder();
        final Set logged = new HashSet();
        // Each message is normalized first, so texts differing only in prefix or trimmed
        // characters count as duplicates and only the first is kept; for "A", "A", "B" the result
        // is "A\nB".
        for (Object value : commits) {
            String s = normalizeMessage(stringifier.toString(value));
            if (!logged.add(s)) {
                continue;
            }

            // A newline is added only between entries, and not when the text already ends in one,
            // so there is no leading or doubled separator.
            if (result.length() > 0 && result.charAt(result.length() - 1) != '\n') {
                result.append('\n');
            }
            result.append(s);
        }

        return result.toString();
    }

    protected AbstractSquashAction(@NotNull CommandContext repositoryContext, @NotNull RewriteResultListener operations, @NotNull CommitMessageSectionFactory squashFactory, @NotNull UiContext parentWindow, @NotNull LastChangedProvider settings, boolean showAuthorship) {
        this.repositoryContext = repositoryContext;
        this.operations = operations;
        this.squashFactory = squashFactory;
        this.parentWindow = parentWindow;
        this.settings = settings;
        this.showAuthorship = showAuthorship;
    }

    public boolean canSquash(@NotNull ItemInfo target) {
        // Uses the same check as squashSelected, so the command is enabled exactly when squashing
        // would proceed.
        return findSquashableCommits(target) != null;
    }

    public void squashSelected(@NotNull ItemInfo target) {
        final List commits = findSquashableCommits(target);
        if (commits == null) {
            return;
        }

        // The editor session is created for element 0 of the list.
        final CommitMessageSection editor = squashFactory.createSession((EditableCommit) commits.get(0), null, repositoryContext.getRepositoryPaths());
        final SquashDialog dialog = new SquashDialog(commits, editor, showAuthorship, settings, parentWindow, repositoryContext.getRepositoryPaths());
        // SquashTask reads the message and selection that the dialog stores in saveResult.
        dialog.open(new SquashTask(this, dialog, commits));
    }

    @Nullable
    private static List findSquashableCommits(@Nullable ItemInfo target) {
        if (target == null) {
            return null;
        }

        final List children = target.getChildren();
        // Fewer than two children gives null, so a squash always combines at least two commits.
        if (children.size() < 2) {
            return null;
        }

        final List result = new ArrayList();
        // Each child must be a parent of the previous one, so [C, B, A], with B the parent of C
        // and A the parent of B, is accepted. Any gap or merge commit rejects the whole selection.
        for (final EditableCommit commit : (List<EditableCommit>)children) {
            if (commit.isMerge()) {
                return null;
            }

            if (result.size() > 0) {
                final EditableCommit last = (EditableCommit) CollectionUtils.getLast(result);
                if (!last.hasParent(commit)) {
                    return null;
                }
            }

            result.add(commit);
            if (children.isEmpty()) {
                break;
            }
        }

        Assertions.assertTrue(result.size() >= 2);
        return result;
    }
}
