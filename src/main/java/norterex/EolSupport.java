package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for the translation settings that write .gitattributes.
 */
public final class EolSupport {

    private EolSupport() {
    }

    /**
     * True when the settings turn SVN properties into attributes, which can make .gitattributes
     * large.
     */
    public static boolean isLarge(@NotNull EolSettings settings) {
        return settings.isProcessEols() || settings.isProcessOtherProperties();
    }

    /**
     * A copy with the attribute-writing features turned off; externals, ignores and tags stay.
     */
    @NotNull
    public static EolSettings copyOf(@NotNull EolSettings settings) {
        return new EolSettings(settings.isProcessExternals(), settings.isProcessIgnores(), false,
                settings.isProcessTags(), false, settings.getAttributesThreshold());
    }
}
