/*
 * Turns full commit IDs into strings for display and for the clipboard. shorten keeps a prefix
 * whose length is fixed when the class loads. formatForCopy passes to format, which can shorten
 * the ID and then upper-case it. Two boolean settings steer format, and it reads both on every
 * call.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.QPropDescI;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class CommitIdFormat {
    /**
     * This value is read once during class initialisation, so it stays fixed for the process. The
     * descriptor declares a range of 4 to 40, with 8 as the default.
     */
    public static final int SHORT_SHA_LENGTH = new @QPropDescI(key = "core.shortShaLength", min = 4, max = 40, def = 8, desc = "The length of a short commit ID to be used by NorteRex (mainly for displaying).") ShortShaLengthProperty().getValue();
    private static final BooleanProperty COPY_FULL_ID = new @QPropDescB(key = "copyID.copyFull", def = false, needsRestart = false, desc = "Copy ID by default copies the short ID (length configured by core.shortShaLength). To copy the full ID, set this option to `true`.") CopyFullIdProperty();
    private static final BooleanProperty COPY_UPPERCASE = new @QPropDescB(key = "copyID.useUppercase", def = false, needsRestart = false, desc = "Copy ID by default copies the ID using lowercase characters. To copy with uppercase characters, set this option to `true`.") CopyUppercaseProperty();

    public static String shorten(@NotNull CommitId commitId) {
        return CommitIdFormat.shorten(commitId.getFullId());
    }

    public static String shorten(@NotNull String shaId) {
        // Keeps the first SHORT_SHA_LENGTH characters, e.g. 8 of a 40-character SHA. Input shorter
        // than that makes substring throw StringIndexOutOfBoundsException.
        return shaId.substring(0, SHORT_SHA_LENGTH);
    }

    public static String formatForCopy(@NotNull String commitId) {
        // The setting is inverted here: copyFull false, the default, gives shortFormat true, so a
        // copy gets the short ID.
        return CommitIdFormat.format(commitId, !COPY_FULL_ID.getValue());
    }

    public static String format(@NotNull String commitId, boolean shortFormat) {
        if (shortFormat) {
            commitId = CommitIdFormat.shorten(commitId);
        }
        // Locale.ROOT keeps the case mapping the same under any default locale. While the setting
        // is false, the case is left as passed in.
        if (COPY_UPPERCASE.getValue()) {
            commitId = commitId.toUpperCase(Locale.ROOT);
        }
        return commitId;
    }
}
