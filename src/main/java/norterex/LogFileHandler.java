/*
 * Writes java.util.logging records as plain formatted text to a file that is created if missing
 * and appended to otherwise, in UTF-8. The constructor opens the stream, then sets encoding and
 * level, and publish flushes after each record so the file stays current.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Appends log records to the log file. The level is the root level of the logging configuration
 * file (its {@code <root level="...">}); INFO when it sets none.
 */
public final class LogFileHandler extends StreamHandler {
    /**
     * Only the first match counts, and level must be the first attribute after root, in double
     * quotes; any other form falls back to INFO.
     */
    private static final Pattern ROOT_LEVEL = Pattern.compile("<root\\s+level\\s*=\\s*\"(\\w+)\"");

    public LogFileHandler(@NotNull Path configPath, @NotNull Path logPath) throws IOException {
        super(open(logPath), new SimpleFormatter());
        setEncoding(StandardCharsets.UTF_8.name());
        setLevel(readLevel(configPath));
    }

    @Override
    public synchronized void publish(java.util.logging.LogRecord record) {
        super.publish(record);
        // Flushing here keeps each record on disk at once, even if the handler is never closed.
        flush();
    }

    @NotNull
    private static OutputStream open(@NotNull Path logPath) throws IOException {
        return Files.newOutputStream(logPath, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    @NotNull
    private static Level readLevel(@NotNull Path configPath) {
        try {
            final Matcher matcher = ROOT_LEVEL.matcher(new String(Files.readAllBytes(configPath), StandardCharsets.UTF_8));
            if (matcher.find()) {
                // Case is ignored: "debug" becomes DEBUG and maps to FINE; INFO and unknown names
                // both give INFO.
                switch (matcher.group(1).toUpperCase()) {
                    case "TRACE":
                    case "ALL":
                        return Level.FINEST;
                    case "DEBUG":
                        return Level.FINE;
                    case "WARN":
                        return Level.WARNING;
                    case "ERROR":
                        return Level.SEVERE;
                    case "OFF":
                        return Level.OFF;
                    default:
                        return Level.INFO;
                }
            }
        } catch (IOException e) {
            // an unreadable configuration leaves the default level
        }
        return Level.INFO;
    }
}
