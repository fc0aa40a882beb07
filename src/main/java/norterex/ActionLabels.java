package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The shown labels of commands: a translation of the command's key, else the default text.
 */
final class ActionLabels {

    private ActionLabels() {
    }

    /**
     * A translation for the given place wins over the general one; with neither, the default text
     * is used. An ellipsis marks a label whose command opens a dialog.
     *
     * @param shell the shell the label is shown in
     */
    @NotNull
    static String getLabel(@NotNull String key, @NotNull String defaultText, boolean ellipsis, @NotNull LabelKind kind,
                           @Nullable Shell shell) {
        final String typedKey = kind.name() + "." + key;
        String text = I18n.format(typedKey);
        if (text.equals(typedKey)) {
            text = I18n.format(key);
            if (text.equals(key)) {
                text = defaultText;
            }
        }
        return ellipsis ? text + "..." : text;
    }
}
