/*
 * Parses gitattributes text into JGit rules, one for each line that has both a pattern and
 * attributes. Each read appends, so several reads collect into one list in the order of the lines.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.attributes.AttributesRule;
import org.jetbrains.annotations.NotNull;

/**
 * The rules of one gitattributes file, in file order.
 */
public final class AttributeFile {

    private final List<AttributesRule> rules = new ArrayList<>();

    /**
     * Adds the rules of the lines read; comments, blank lines and macro definitions are skipped.
     */
    public void read(@NotNull BufferedReader reader) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            // Trimming first keeps indented lines valid, and it leaves a non-empty line starting
            // with a non-space, so the split below is past at least one character.
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith("[attr]")) {
                continue;
            }
            int split = 0;
            // The pattern ends at the first whitespace, e.g. "*.txt  eol=lf -text" gives the
            // pattern *.txt and the attributes eol=lf -text.
            while (split < line.length() && !Character.isWhitespace(line.charAt(split))) {
                split++;
            }
            // A line with a pattern but no attributes adds no rule.
            if (split == line.length()) {
                continue;
            }
            rules.add(new AttributesRule(line.substring(0, split), line.substring(split).trim()));
        }
    }

    @NotNull
    static AttributeFile read(@NotNull InputStream in) throws IOException {
        final AttributeFile file = new AttributeFile();
        // Decodes as UTF-8 and leaves the stream open; closing it is up to the caller.
        file.read(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        return file;
    }

    @NotNull
    List<AttributesRule> getRules() {
        // A read-only view of the live list, so rules added by later reads show up in it.
        return Collections.unmodifiableList(rules);
    }
}
