/*
 * Immutable key stroke made of an SWT modifier mask and a key code; equality and hash use both
 * fields, so equal strokes match as map keys or set members.
 */
package norterex;

/**
 * Key stroke of an action: SWT modifier mask and key code.
 */
public final class Shortcut {
    private final int modifiers;
    private final int keyCode;

    public static Shortcut of(int modifiers, int keyCode) {
        return new Shortcut(modifiers, keyCode);
    }

    private Shortcut(int modifiers, int keyCode) {
        this.modifiers = modifiers;
        this.keyCode = keyCode;
    }

    public int getModifiers() {
        return modifiers;
    }

    public int getKeyCode() {
        return keyCode;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also turns down null.
        if (!(obj instanceof Shortcut)) {
            return false;
        }
        Shortcut other = (Shortcut) obj;
        return modifiers == other.modifiers && keyCode == other.keyCode;
    }

    @Override
    public int hashCode() {
        // Example: modifiers 2 with key code 5 hash to 2 * 31 + 5 = 67; different strokes may
        // share a hash.
        return modifiers * 31 + keyCode;
    }
}
