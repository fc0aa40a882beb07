/*
 * Keeps one commit message and a message history per repository, stored in the settings that
 * RootSettingsRegistry returns for the repository path. Reading or storing the message first
 * applies a pending message file from the repository's admin directory, so text left there is
 * picked up once. Each store fires the change notifier, which is how registered listeners learn of
 * new messages. The static helpers fall back from a stored message to repository defaults, and
 * collapse a message into one shortened line.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

import com.miratra.common.io.IoUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores and retrieves commit messages and their history.
 */
public class CommitMessages implements ChangeEntryListener, OptionsStore {
    /**
     * Read once when the class loads through Settings.getInt, so a changed setting takes effect
     * only after a reload.
     */
    public static final int maxHistoryCount = Settings.getInt("commit.notes.maxHistoryCount", 1, 100, 10);
    private static final int maxDisplayedLength = Settings.getInt("commit.notes.maxDisplayedLength", maxHistoryCount, 500, 80);

    @Nullable
    public static String getMessageOrLog(@NotNull final FileNode node, @NotNull final CommitMessages commitMessages) {
        // A stored message wins; null means nothing is stored, and only then do the repository
        // defaults apply.
        final String message = commitMessages.readMessage(node);
        if (message != null) {
            return message;
        }

        return getDefaultMessage(node);
    }

    @Nullable
    public static String getDefaultMessage(@NotNull final FileNode node) {
        if (node.getNodeType() == NodeType.NONE) {
            return null;
        }

        // The repository's own commit message comes before the node's repository default message.
        final String message = node.getRepository().getCommitMessage();
        if (message != null) {
            return message;
        }

        return node.getRepositoryDefaultMessage();
    }

    public static void setMessageIfChanged(@NotNull final FileNode node, @Nullable final String message, @NotNull final CommitMessages commitMessages) {
        // Compares with the effective message, defaults included, so text equal to the default is
        // not stored: with nothing stored and a repository message of "Fix", passing "Fix" stores
        // nothing and fires no change.
        if (Objects.equals(message, getMessageOrLog(node, commitMessages))) {
            return;
        }

        commitMessages.storeMessage(node, message);
    }

    @NotNull
    public static String normalizeMessage(@NotNull final String message) {
        // The first pass drops lines starting with '#'; if every line was a comment the result is
        // empty, and the text is normalized again with those lines kept, so a comment-only message
        // still shows something.
        final String withoutComments = normalizeText(message, true);
        if (withoutComments.length() > 0) {
            return withoutComments;
        }

        return normalizeText(message, false);
    }

    /**
     * Fired with the repository on every storeMessage; listeners register through addListener.
     */
    private final ChangeNotifier cache = new ChangeNotifier();
    private final RootSettingsRegistry contextProvider;

    public CommitMessages(final RootSettingsRegistry contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public void onEntryWithMessage(@NotNull final RootedRepository repository, @Nullable final String message) {
        storeMessage(repository, message);
    }

    @Override
    public void onEntry(@NotNull final RootedRepository repository) {
        // Stores null, which makes getMessageOrLog fall back to the defaults.
        storeMessage(repository, null);
    }

    @Nullable
    public String readMessage(@NotNull final RootedRepository repository) {
        final RepositoryRootSettings repositorySettings = getStateFor(repository);
        // The pending file is applied before reading, otherwise its text would only become visible
        // on a later call.
        loadPendingMessage(repository, repositorySettings);
        return repositorySettings.getCommitNotes().getCommitNotes();
    }

    public void storeMessage(@NotNull final RootedRepository repository, @Nullable final String message) {
        final RepositoryRootSettings repositorySettings = getStateFor(repository);
        // Applied here too so the pending file is consumed and deleted; the new message then
        // overwrites whatever it wrote.
        loadPendingMessage(repository, repositorySettings);

        getStateFor(repository).getCommitNotes().setCommitNotes(message);
        cache.fire(repository);
    }

    @Override
    public void setCommitMessage(@NotNull final RootedRepository repository, @NotNull final String message) {
        storeMessage(repository, message);
    }

    public List getMessageHistory(@NotNull final RootedRepository repository) {
        return getStateFor(repository).getCommitNotes().getHistory();
    }

    public void setSummary(@NotNull final RootedRepository repo, @Nullable final String summary) {
        getStateFor(repo).getCommitNotes().addToHistory(summary);
    }

    public void setDescription(@NotNull final RootedRepository repo, @Nullable final String description) {
        getStateFor(repo).getCommitNotes().removeFromHistory(description);
    }

    public void clearMessage(@NotNull final RootedRepository repo) {
        getStateFor(repo).getCommitNotes().clearHistory();
    }

    /** The push settings of the repository, where its Commit & Push keeps its push target. */
    @NotNull
    public PushSettings getPushSettings(@NotNull final RootedRepository repository) {
        return getStateFor(repository).getPush();
    }

    public void addListener(@NotNull final ObjectChangeListener listener) {
        ResourceManager.ensureInitialized();

        cache.addListener(listener);
    }

    public void removeListener(@NotNull final ObjectChangeListener listener) {
        ResourceManager.ensureInitialized();

        cache.removeListener(listener);
    }

    private RepositoryRootSettings getStateFor(@NotNull final RootedRepository repository) {
        // State is keyed by repository path, so two RootedRepository objects for the same path
        // share one message and history.
        return contextProvider.getRepositorySettings(repository.getRepositoryPath());
    }

    private static String normalizeText(final String message, final boolean stripComments) {
        final StringBuilder sb = new StringBuilder(message.length());

        // lastWsp marks a space, tab or line end seen since the last kept character; one space is
        // emitted only before the next kept character and never at the start, so leading, trailing
        // and repeated whitespace vanish, e.g. "  fix\t bug" and then "more" gives "fix bug more".
        boolean lastWsp = false;
        for (final String token : StringHelpers.split(message, "\r\n", false)) {
            if (stripComments && token.startsWith("#")) {
                continue;
            }
            for (int j = 0; j < token.length(); j++) {
                final char ch = token.charAt(j);
                if (StringHelpers.containsChar(" \t", ch)) {
                    lastWsp = true;
                } else {
                    if (lastWsp && sb.length() > 0) {
                        sb.append(' ');
                    }
                    lastWsp = false;
                    sb.append(ch);
                }
            }
            // A line end counts as whitespace, which joins lines with a single space.
            lastWsp = true;
        }
        // The joined text is shortened in place with the maxDisplayedLength limit.
        StringHelpers.abbreviate(sb, maxDisplayedLength);
        return sb.toString();
    }

    private static void loadPendingMessage(@NotNull final RootedRepository repository, @NotNull final RepositoryRootSettings repositorySettings) {
        try {
            // The pending message lives under a fixed file name inside the repository's Git admin
            // directory.
            final Path pendingMessageLocation = LocalGitRepository.resolveAdminDir(repository.getRepositoryPath()).resolve("NORTEREX_PENDING_MESSAGE");
            try {
                if (!pendingMessageLocation.toFile().canRead()) {
                    return;
                }
                final ByteArrayOutputStream sink = new ByteArrayOutputStream();
                try (final InputStream in = Files.newInputStream(pendingMessageLocation)) {
                    IoUtils.copy(in, sink);
                }
                final CommitNotesStore notesStore = repositorySettings.getCommitNotes();

                // write pending message to notes
                // if not already set
                if (StringHelpers.isBlank(notesStore.getCommitNotes())) {
                    notesStore.setCommitNotes(new String(sink.toByteArray(), StandardCharsets.UTF_8));
                }
                // Deleting after reading makes the file a one-shot hand-off, even when the notes
                // already had text and the file's content was ignored.
                Files.deleteIfExists(pendingMessageLocation);
            } catch (IOException e) {
                // Errors are logged, not thrown, so reading or storing a message goes on without
                // the pending text.
                LoggerRegistry.getLogger("application").error(e.getMessage(), e);
            }
            Files.deleteIfExists(pendingMessageLocation);
        } catch (final IOException | OperationFailedException e) {
            LoggerRegistry.getLogger("application").error(e.getMessage(), e);
        }
    }
}
