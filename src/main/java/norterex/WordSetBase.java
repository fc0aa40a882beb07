package norterex;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Completes the word in front of the caret of a text widget (Ctrl+Space) from a set of words, e.g.
 * the names in the paths of a commit. An element of the set that is a path contributes each of its
 * pieces between '/' and '.'.
 */
public abstract class WordSetBase {
    private final boolean caseSensitive;

    protected WordSetBase(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * The current words; read again for each completion.
     */
    protected abstract Set getExcludedWords();

    public final void attachTo(@NotNull StyledText text) {
        text.addListener(SWT.KeyDown, event -> {
            if (event.character == ' ' && (event.stateMask & SWT.MODIFIER_MASK) == SWT.MOD1) {
                event.doit = false;
                complete(text);
            }
        });
    }

    private void complete(@NotNull StyledText text) {
        final int caret = text.getCaretOffset();
        final String content = text.getText();
        int start = caret;
        while (start > 0 && Character.isLetterOrDigit(content.charAt(start - 1))) {
            start--;
        }
        if (start == caret) {
            return;
        }
        final String prefix = content.substring(start, caret);
        final String completion = findCompletion(prefix);
        if (completion == null) {
            return;
        }
        text.replaceTextRange(start, caret - start, completion);
        text.setCaretOffset(start + completion.length());
    }

    /**
     * The alphabetically first word that is longer than the prefix and starts with it.
     */
    @Nullable
    private String findCompletion(@NotNull String prefix) {
        final Set<String> words = new TreeSet<>();
        final Set elements = getExcludedWords();
        if (elements == null) {
            return null;
        }
        for (Object element : elements) {
            final String value = element instanceof RepoPath ? ((RepoPath) element).getPath() : String.valueOf(element);
            for (String piece : (Iterable<String>) StringHelpers.split(value, "/.", false)) {
                if (piece.length() > prefix.length()) {
                    words.add(piece);
                }
            }
        }
        for (String word : words) {
            if (caseSensitive ? word.startsWith(prefix) : word.regionMatches(true, 0, prefix, 0, prefix.length())) {
                return word;
            }
        }
        return null;
    }
}
