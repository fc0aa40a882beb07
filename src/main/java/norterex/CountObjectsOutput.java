package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the "key: value" lines of "git count-objects -v".
 */
public final class CountObjectsOutput extends MessageSink2 {

    private final Map<String, Long> values = new LinkedHashMap<>();

    public CountObjectsOutput(@NotNull CommandListener listener) {
        super(listener);
    }

    @Override
    public void onOutputLine(@NotNull String line) {
        final int colon = line.indexOf(':');
        if (colon > 0) {
            try {
                final long value = Long.parseLong(line.substring(colon + 1).trim());
                synchronized (values) {
                    values.put(line.substring(0, colon).trim(), value);
                }
            } catch (NumberFormatException e) {
                logger.debug("Unexpected count-objects line: " + line);
            }
        }
        super.onOutputLine(line);
    }

    @NotNull
    public CountObjectsResult getResult() {
        synchronized (values) {
            return new CountObjectsResult(new LinkedHashMap<>(values));
        }
    }
}
