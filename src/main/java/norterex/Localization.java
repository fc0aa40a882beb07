package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks up the translated texts of menus and tables.
 */
public final class Localization {

    private Localization() {
    }

    /**
     * The translation of the key for the given use, else its general translation. A key made by
     * {@link MenuKeys} without a translation gives the text it was made from.
     *
     * @param shell the shell the text is shown in
     */
    @NotNull
    public static String getText(@NotNull String key, @NotNull TextType type, @Nullable Shell shell) {
        final String typedKey = type.name() + "." + key;
        final String typed = I18n.format(typedKey);
        if (!typed.equals(typedKey)) {
            return typed;
        }
        final String text = I18n.format(key);
        return text.equals(key) ? MenuKeys.textOf(key) : text;
    }
}
