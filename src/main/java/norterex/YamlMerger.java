package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Merges one YAML settings file into another by top-level key: each top-level entry of the source,
 * with everything indented below it, replaces the entry of the same key in the target; entries
 * only in the target stay. Comments and blank lines go with the entry that follows them.
 */
public final class YamlMerger {

    private YamlMerger() {
    }

    /**
     * A file that cannot be read or written leaves the target as it was; the error goes to
     * stderr, as this runs before logging is set up.
     */
    public static void merge(@NotNull Path source, @NotNull Path target) {
        try {
            Map<String, List<String>> sourceEntries = entries(Files.readAllLines(source, StandardCharsets.UTF_8));
            Map<String, List<String>> targetEntries = Files.isRegularFile(target) ? entries(Files.readAllLines(target, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
            targetEntries.putAll(sourceEntries);
            List<String> lines = new ArrayList<>();
            for (List<String> entry : targetEntries.values()) {
                lines.addAll(entry);
            }
            Files.write(target, lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("Could not merge " + source + " into " + target + ": " + e.getMessage());
        }
    }

    private static Map<String, List<String>> entries(List<String> lines) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        List<String> pending = new ArrayList<>();
        List<String> current = null;
        for (String line : lines) {
            boolean topLevel = !line.isEmpty() && !Character.isWhitespace(line.charAt(0)) && !line.startsWith("#") && !line.startsWith("-");
            if (topLevel) {
                int colon = line.indexOf(':');
                String key = colon >= 0 ? line.substring(0, colon).trim() : line.trim();
                current = new ArrayList<>(pending);
                current.add(line);
                pending.clear();
                result.put(key, current);
            } else if (line.trim().isEmpty() || line.startsWith("#")) {
                pending.add(line);
            } else if (current != null) {
                current.addAll(pending);
                pending.clear();
                current.add(line);
            } else {
                pending.add(line);
            }
        }
        if (!pending.isEmpty()) {
            result.put("", pending);
        }
        return result;
    }
}
