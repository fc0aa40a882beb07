/*
 * Holds one key stroke as a masked modifier set plus a key code, and converts it to and from text
 * kept in a PreferenceStore. read uses parse, which splits the text on '+'. It maps each leading
 * part through the modifier names, and maps the last part through the key names, the function keys
 * or a single character. write stores toString, whose output parse reads back. Letters are kept
 * lowercase both here and in matches, so a stroke matches a key event whatever the letter case.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A key stroke: modifier keys and one key. It is stored as text such as "Ctrl+Shift+A".
 */
public final class KeystrokeBinding {
    /**
     * MODIFIERS and MODIFIER_NAMES are parallel arrays, as are KEYS and KEY_NAMES; the order here
     * is the order in which toString writes modifiers.
     */
    private static final int[] MODIFIERS = {SWT.CTRL, SWT.ALT, SWT.SHIFT, SWT.COMMAND};
    private static final String[] MODIFIER_NAMES = {"Ctrl", "Alt", "Shift", "Cmd"};
    private static final int[] KEYS = {SWT.CR, SWT.ESC, SWT.TAB, SWT.BS, SWT.DEL, SWT.INSERT, ' ', SWT.ARROW_UP,
            SWT.ARROW_DOWN, SWT.ARROW_LEFT, SWT.ARROW_RIGHT, SWT.HOME, SWT.END, SWT.PAGE_UP, SWT.PAGE_DOWN};
    private static final String[] KEY_NAMES = {"Enter", "Esc", "Tab", "Backspace", "Delete", "Insert", "Space", "Up",
            "Down", "Left", "Right", "Home", "End", "PageUp", "PageDown"};

    private final int modifiers;
    private final int keyCode;

    private KeystrokeBinding(int modifiers, int keyCode) {
        // Drops any bits that are not modifiers, so equals and matches compare modifiers only.
        this.modifiers = modifiers & SWT.MODIFIER_MASK;
        // Lowercases letters, so of(SWT.CTRL, 'A') equals of(SWT.CTRL, 'a').
        this.keyCode = Character.isLetter(keyCode) ? Character.toLowerCase(keyCode) : keyCode;
    }

    /**
     * @param modifiers SWT modifier masks, e.g. SWT.MOD1 | SWT.SHIFT
     * @param keyCode   an SWT key code or a character
     */
    @NotNull
    public static KeystrokeBinding of(int modifiers, int keyCode) {
        return new KeystrokeBinding(modifiers, keyCode);
    }

    /** The key stroke stored under the key, null if there is none or it cannot be read. */
    @Nullable
    public static KeystrokeBinding read(@NotNull String key, @NotNull PreferenceStore store) {
        final String value = store.getString(key, null);
        return value != null ? parse(value) : null;
    }

    /** Stores the key stroke under the key; null removes it. */
    public static void write(@NotNull String key, @Nullable KeystrokeBinding binding, @NotNull PreferenceStore store) {
        if (binding == null) {
            store.remove(key);
        } else {
            store.putString(key, binding.toString());
        }
    }

    @Nullable
    private static KeystrokeBinding parse(@NotNull String text) {
        // Splits only at a plus that has a character after it, so a trailing plus is the key:
        // "Ctrl++" gives ["Ctrl", "+"], and "Ctrl+Shift+A" gives ["Ctrl", "Shift", "A"].
        final String[] parts = text.trim().split("\\+(?=.)");
        // An empty or blank text splits into one empty part and gives null.
        if (parts.length == 0 || parts[parts.length - 1].isEmpty()) {
            return null;
        }
        int modifiers = 0;
        for (int i = 0; i < parts.length - 1; i++) {
            // Names match ignoring case, and one unknown modifier rejects the whole text.
            final int index = indexOf(MODIFIER_NAMES, parts[i]);
            if (index < 0) {
                return null;
            }
            modifiers |= MODIFIERS[index];
        }
        final String keyName = parts[parts.length - 1];
        final int named = indexOf(KEY_NAMES, keyName);
        if (named >= 0) {
            return new KeystrokeBinding(modifiers, KEYS[named]);
        }
        // F1 to F20 map onto consecutive SWT codes, e.g. "F5" gives SWT.F1 + 4; "F21" or "Fx" fall
        // through and, being longer than one character, give null.
        if (keyName.length() > 1 && (keyName.charAt(0) == 'F' || keyName.charAt(0) == 'f')) {
            try {
                final int number = Integer.parseInt(keyName.substring(1));
                if (number >= 1 && number <= 20) {
                    return new KeystrokeBinding(modifiers, SWT.F1 + number - 1);
                }
            } catch (NumberFormatException ignored) {
                // not a function key
            }
        }
        // Any other one-character name is the key itself, so "F" alone is the letter f.
        return keyName.length() == 1 ? new KeystrokeBinding(modifiers, keyName.charAt(0)) : null;
    }

    private static int indexOf(@NotNull String[] names, @NotNull String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public int getModifiers() {
        return modifiers;
    }

    public int getKeyCode() {
        return keyCode;
    }

    /** True if the key event is this key stroke. */
    public boolean matches(@NotNull Event event) {
        final int code = Character.isLetter(event.keyCode) ? Character.toLowerCase(event.keyCode) : event.keyCode;
        // Modifiers must be exactly equal, so a Ctrl+Shift+A event does not match Ctrl+A.
        return (event.stateMask & SWT.MODIFIER_MASK) == modifiers && code == keyCode;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof KeystrokeBinding)) {
            return false;
        }
        final KeystrokeBinding other = (KeystrokeBinding) o;
        return modifiers == other.modifiers && keyCode == other.keyCode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(modifiers, keyCode);
    }

    @Override
    public String toString() {
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < MODIFIERS.length; i++) {
            if ((modifiers & MODIFIERS[i]) != 0) {
                text.append(MODIFIER_NAMES[i]).append('+');
            }
        }
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i] == keyCode) {
                return text.append(KEY_NAMES[i]).toString();
            }
        }
        if (keyCode >= SWT.F1 && keyCode <= SWT.F20) {
            return text.append('F').append(keyCode - SWT.F1 + 1).toString();
        }
        // A plain character is written uppercase, e.g. 'a' becomes "A", and parse lowercases it
        // again.
        return text.append(Character.toUpperCase((char) keyCode)).toString();
    }
}
