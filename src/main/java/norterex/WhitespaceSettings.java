package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the current whitespace handling of a compare; whitespace counts until set otherwise.
 */
public final class WhitespaceSettings {
    @NotNull
    private WhitespaceIgnoreType type = WhitespaceIgnoreType.NONE;

    @NotNull
    public WhitespaceIgnoreType get() {
        return type;
    }

    public void set(@NotNull WhitespaceIgnoreType type) {
        this.type = type;
    }
}
