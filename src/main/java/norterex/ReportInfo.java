package norterex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a problem report tells about the installation (version, system, ...), as name and value
 * lines for its header, and the user's email address if known.
 */
public final class ReportInfo {

    @NotNull
    private final Map<String, String> entries;
    @Nullable
    private final String userEmail;

    public ReportInfo(@NotNull Map<String, String> entries, @Nullable String userEmail) {
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
        this.userEmail = userEmail;
    }

    @NotNull
    public Map<String, String> getEntries() {
        return entries;
    }

    @Nullable
    public String getUserEmail() {
        return userEmail;
    }

    /**
     * Appends "name: value" lines.
     */
    public void appendTo(@NotNull StringBuilder builder) {
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            builder.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
    }
}
