package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Mnemonics of menu and button texts, which SWT marks with '&'.
 */
public final class Mnemonics {

    private Mnemonics() {
    }

    /** The text with each '&' doubled, so it shows literally and makes no mnemonic. */
    @NotNull
    public static String escape(@NotNull String text) {
        return text.replace("&", "&&");
    }
}
