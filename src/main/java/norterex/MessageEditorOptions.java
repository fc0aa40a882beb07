package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The options of a commit message editor as the user's preferences hold them: which files a commit
 * dialog lists, whether the line length guides are shown, and that the editor takes input at
 * once. No preference names a monospace font or a spelling dictionary, so the guides have no font
 * to be drawn with and the message is not spell-checked.
 */
public final class MessageEditorOptions implements CommitViewOptions {

    /** An empty document that offers no spelling dictionary. */
    private static final TextDocument NO_DOCUMENT = new TextDocument() {
        @Override
        public int getLineCount() {
            return 0;
        }

        @NotNull
        @Override
        public String getLine(int index) {
            throw new IndexOutOfBoundsException("No line " + index);
        }

        @NotNull
        @Override
        public String getLineSeparator(int index) {
            throw new IndexOutOfBoundsException("No line " + index);
        }

        @Nullable
        @Override
        public SpellCheckDictionary supplySpellCheck() {
            return null;
        }
    };

    @NotNull
    private final PreferenceStore preferences;

    public MessageEditorOptions(@NotNull PreferenceStore preferences) {
        this.preferences = preferences;
    }

    /** Whether missing files are listed; on by default. */
    @Override
    public boolean isForegroundColored() {
        return preferences.getBoolean("commit.showMissing", true);
    }

    /** Whether untracked files are listed; on by default. */
    @Override
    public boolean isEnabled() {
        return preferences.getBoolean("commit.showUntracked", true);
    }

    @Nullable
    @Override
    public MonospaceFontProvider getSelectedItem() {
        return null;
    }

    /** Whether the line length guides are shown; on by default. */
    @Override
    public boolean isVisible() {
        return preferences.getBoolean("commit.lineLengthGuides", true);
    }

    /** True: the message editor takes input as soon as it is built. */
    @Override
    public boolean isReadOnly() {
        return true;
    }

    @NotNull
    @Override
    public TextDocument getDocument() {
        return NO_DOCUMENT;
    }
}
