package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Brings text taken from elsewhere into the form the message editor uses.
 */
final class TextNormalizer {

    private TextNormalizer() {
    }

    // Line ends become "\n".
    @NotNull
    static String normalize(@NotNull String text) {
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }
}
