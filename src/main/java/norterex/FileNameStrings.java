package norterex;

import java.nio.file.Path;
import java.text.Normalizer;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * String helpers for names and paths that come from the file system, which may hand out
 * decomposed Unicode (e.g. macOS); names are compared and shown in composed form.
 */
public final class FileNameStrings {
    private FileNameStrings() {
    }

    /** The composed (NFC) form of the text; null stays null. */
    @Contract("null -> null; !null -> !null")
    @Nullable
    public static String normalize(@Nullable String text) {
        return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFC);
    }

    /** A file name as it is shown. */
    @NotNull
    public static String toDisplayText(@NotNull String name) {
        return normalize(name);
    }

    /** A path as it is shown in messages. */
    @NotNull
    public static String toDisplayString(@NotNull Path path) {
        return normalize(path.toString());
    }

    @NotNull
    public static String formatPath(@NotNull Path path) {
        return toDisplayString(path);
    }

    /** A short id of the object that stays the same for its lifetime. */
    @NotNull
    public static String identify(@NotNull Object object) {
        return Integer.toHexString(System.identityHashCode(object));
    }

    @Nullable
    public static String nullIfEmpty(@Nullable String text) {
        return text == null || text.isEmpty() ? null : text;
    }
}
