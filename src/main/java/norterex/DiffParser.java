/*
 * Reads a unified diff as UTF-8 and reports each context, added and removed hunk line to the
 * listener with its path and line numbers. Each "diff " line resets the per-file state. The "---"
 * and "+++" headers fix the path, and each hunk header restarts both line counters.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the unified diff Git prints and tells the listener of each line of its hunks.
 */
public final class DiffParser {

    /**
     * Only the start lines are captured and the counts are ignored, so a hunk ends where its body
     * lines end; "@@ -12,3 +14,5 @@ f" gives 12 and 14.
     */
    private static final Pattern HUNK = Pattern.compile("^@@ -(\\d+)(?:,\\d+)? \\+(\\d+)(?:,\\d+)? @@.*");

    @NotNull
    private final PatchListener listener;

    public DiffParser(@NotNull PatchListener listener) {
        this.listener = listener;
    }

    public void parse(@NotNull InputStream in) throws IOException {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        RepoPath path = null;
        String oldName = null;
        boolean inHunk = false;
        int position = 0;
        int oldLine = 0;
        int newLine = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("diff ")) {
                path = null;
                oldName = null;
                inHunk = false;
                position = 0;
                continue;
            }
            // Headers are taken only before a file's first hunk, so a removed line whose text
            // begins "-- " stays body text.
            if (!inHunk && line.startsWith("--- ")) {
                oldName = stripPrefix(line.substring(4));
                continue;
            }
            if (!inHunk && line.startsWith("+++ ")) {
                final String newName = stripPrefix(line.substring(4));
                final String name = newName != null ? newName : oldName;
                // The new name wins; for a deleted file it is /dev/null, so the old name is used.
                // If both are null, the path stays null and the file's lines are skipped.
                path = name != null ? RepoPath.fromRelative(name) : null;
                continue;
            }
            final Matcher hunk = HUNK.matcher(line);
            if (hunk.matches()) {
                // The first hunk header of a file is not counted, later ones are.
                if (inHunk) {
                    // Position runs on through the file: hunks of 3 and 2 lines give positions
                    // 1-3, then 5-6.
                    position++;
                }
                inHunk = true;
                oldLine = Integer.parseInt(hunk.group(1));
                newLine = Integer.parseInt(hunk.group(2));
                continue;
            }
            if (!inHunk || path == null || line.isEmpty()) {
                continue;
            }
            final char kind = line.charAt(0);
            final String text = line.substring(1);
            if (kind == ' ') {
                position++;
                // Context lines also pass new minus old; old 12 and new 14 give 2.
                listener.onUnchanged(path, oldLine, position, newLine, newLine - oldLine);
                oldLine++;
                newLine++;
            } else if (kind == '+') {
                position++;
                // An added line reports 0 as its old line; a removed line reports 0 as its new
                // line.
                listener.onLine(path, position, 0, newLine, text);
                newLine++;
            } else if (kind == '-') {
                position++;
                listener.onLine(path, position, oldLine, 0, text);
                oldLine++;
            }
            // "\ No newline at end of file" is no line of the file.
        }
    }

    /** The path of a "---" or "+++" line without its "a/" or "b/" prefix; null for /dev/null. */
    @Nullable
    private static String stripPrefix(@NotNull String name) {
        // A tab ends the name, and anything after it is dropped.
        final int tab = name.indexOf('\t');
        if (tab >= 0) {
            name = name.substring(0, tab);
        }
        if (name.equals("/dev/null")) {
            return null;
        }
        if (name.startsWith("a/") || name.startsWith("b/")) {
            return name.substring(2);
        }
        return name;
    }
}
