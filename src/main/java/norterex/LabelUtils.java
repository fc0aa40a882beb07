package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Label texts of buttons and fields.
 */
public final class LabelUtils {

    private LabelUtils() {
    }

    /**
     * The label with its first letter marked as mnemonic (SWT's '&amp;'), unless it already has
     * one.
     */
    @NotNull
    public static String withMnemonic(@NotNull String label) {
        if (label.contains("&")) {
            return label;
        }
        for (int i = 0; i < label.length(); i++) {
            if (Character.isLetterOrDigit(label.charAt(i))) {
                return label.substring(0, i) + '&' + label.substring(i);
            }
        }
        return label;
    }
}
