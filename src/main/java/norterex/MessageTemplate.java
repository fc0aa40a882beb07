/*
 * Produces commit messages from a stored template, adding cherry-pick merge info taken from a
 * pending cherry-pick, from the HEAD commit's message, or from both. render normalizes the
 * template, then chooses among plain text, HEAD info, pending info, or both merged, depending on
 * the enabled flag and withSvnInfo. createAction clears the pending cherry-pick at once and defers
 * writing the summary and fallback message to the returned action. expand is a separate
 * placeholder substitution helper, and applyTo normalizes a repository's stored merge message in
 * place.
 */
package norterex;

import java.text.ParseException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MessageTemplate {
    private final String template;
    private final String fallback;
    private final CommitMessages context;
    private final boolean enabled;

    public MessageTemplate(@Nullable final String template,
                           @Nullable final String fallback,
                           @NotNull final CommitMessages context,
                           final boolean enabled) {
        this.template = template;
        this.fallback = fallback;
        this.context = context;
        this.enabled = enabled;
    }

    /**
     * Replaces each ${name} of the text by its value; an unclosed placeholder or a name without a
     * value makes the text unparsable.
     */
    @NotNull
    public static String expand(@NotNull final String text, @NotNull final Map<String, String> values) throws ParseException {
        // For "a ${x} b" with x=1, start is 2 and end is 5, so "a " and then "1" are appended and
        // index moves to 6. No further "${" is found, and " b" completes "a 1 b". Text without
        // placeholders comes back unchanged.
        final StringBuilder result = new StringBuilder();
        int index = 0;
        while (true) {
            final int start = text.indexOf("${", index);
            if (start < 0) {
                result.append(text, index, text.length());
                return result.toString();
            }
            final int end = text.indexOf('}', start + 2);
            if (end < 0) {
                throw new ParseException("Unclosed variable in '" + text + "'", start);
            }
            // The name runs to the first closing brace, so a nested "${" becomes part of the name
            // and is looked up as such.
            final String name = text.substring(start + 2, end);
            final String value = values.get(name);
            if (value == null) {
                throw new ParseException("Unknown variable '" + name + "'", start);
            }
            result.append(text, index, start).append(value);
            index = end + 1;
        }
    }

    @NotNull
    public String render(@NotNull final RepositoryClientEnvironment clientEnvironment, final boolean withSvnInfo) throws OperationFailedException {
        final String message = normalize(template);
        // When disabled, the pending cherry-pick state is not read at all; only HEAD info may be
        // added.
        if (!enabled) {
            final String result = withSvnInfo ? applyTemplate(message, resolveRevision(clientEnvironment)) : message;
            assert result != null;
            return result;
        }

        final PendingSvnCherryPick pendingChanges = PendingSvnCherryPick.open(clientEnvironment.getRepository());
        final MergeInfo mergeInfo = pendingChanges.getPendingChange();
        if (mergeInfo == null) {
            final String result = withSvnInfo ? applyTemplate(message, resolveRevision(clientEnvironment)) : message;
            assert result != null;
            return result;
        }
        if (!withSvnInfo) {
            final String result = CherryPickInfoProvider.annotateMessage(mergeInfo, message);
            assert result != null;
            return result;
        }

        // HEAD info may be null, in which case SvnMergeInfo.merge receives null as its first
        // argument alongside the pending info.
        final MergeInfo info = resolveRevision(clientEnvironment);
        try {
            final MergeInfo mergedInfo = MergeInfo.of(SvnMergeInfo.merge(info != null ? info.getMergeInfo() : null, mergeInfo.getMergeInfo()));
            final String result = CherryPickInfoProvider.annotateMessage(mergedInfo, message);
            assert result != null;
            return result;
        } catch (final BindingFormatException e) {
            throw new OperationFailedException(e);
        }
    }

    @Nullable
    public Result createAction(@NotNull final RepositoryClientEnvironment clientEnvironment) throws OperationFailedException {
        final RootedRepository repository = clientEnvironment.getRepository();
        if (template == null) {
            return null;
        } else {
            // Clearing happens when the action is built, not when it runs; a null template returns
            // early and leaves the pending state untouched.
            PendingSvnCherryPick.open(repository).clear();
            return ignored -> {
                context.setSummary(repository, template);
                context.storeMessage(repository, fallback);
            };
        }
    }

    @Nullable
    private static MergeInfo resolveRevision(@NotNull final RepositoryClientEnvironment clientEnvironment) throws OperationFailedException {
        final LocalGitRepository repository = clientEnvironment.getRepositoryHandle();
        final CommitId head = repository.resolveHead();
        // An unresolved HEAD yields no info rather than an error.
        if (head == null) {
            return null;
        }
        final GitCommitInfo commit = repository.getCommit(head);
        try {
            final MergeInfo mergeInfo = CherryPickInfoProvider.fromMessage(commit.getFullMessage());
            // A parsed message without merge info is reported as null, so callers leave the text
            // unannotated.
            return mergeInfo.getMergeInfo() != null ? mergeInfo : null;
        } catch (final CommitWalkException e) {
            throw ErrorTranslator.translate(e);
        }
    }

    @NotNull
    private static String applyTemplate(@NotNull final String message, @Nullable final MergeInfo mergeInfo) {
        if (mergeInfo == null) {
            assert message != null;
            return message;
        }
        final String result = CherryPickInfoProvider.annotateMessage(mergeInfo, StringHelpers.nullToEmpty(message));
        assert result != null;
        return result;
    }

    @NotNull
    private static String normalize(@Nullable final String message) {
        if (message == null) {
            return "";
        }
        // Strips the notes ref prefix first, then converts the encoding of what remains.
        final String result = EncodingConverter.getInstance().convert(CherryPickInfoProvider.notesRef().removePrefix(message));
        assert result != null;
        return result;
    }

    public static void applyTo(final LocalGitRepository repository) throws OperationFailedException {
        final String message = MessageTemplate.normalize(repository.getMergeMessage());
        // A null merge message normalizes to "", so both absent and empty messages leave the
        // repository untouched.
        if ("".equals(message)) {
            return;
        }
        repository.setMergeMessage(message);
    }
}
