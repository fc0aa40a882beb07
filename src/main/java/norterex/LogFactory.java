package norterex;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands out the application's logs by name and is the repository of what they write: it keeps
 * the most recent entries for bug reports, copies entries to added appenders and tells the
 * error listeners about errors.
 */
public final class LogFactory {

    /**
     * Receives every error entry.
     */
    public interface ErrorListener {
        void errorLogged(@NotNull String logName, @NotNull String message, @Nullable Throwable throwable);
    }

    private static final int RECENT_LIMIT = 500;
    private static final LogFactory REPOSITORY = new LogFactory();

    private final Map<String, Log> logs = new ConcurrentHashMap<>();
    private final Deque<String> recent = new ArrayDeque<>();
    private final List<LogStreamAppender> appenders = new CopyOnWriteArrayList<>();
    private final List<ErrorListener> errorListeners = new CopyOnWriteArrayList<>();

    private LogFactory() {
    }

    @NotNull
    public static Log get(@NotNull String name) {
        return REPOSITORY.logs.computeIfAbsent(name, Log::new);
    }

    @NotNull
    public static LogFactory getRepository() {
        return REPOSITORY;
    }

    public void addAppender(@NotNull LogStreamAppender appender) {
        appenders.add(appender);
    }

    public void addErrorListener(@NotNull ErrorListener listener) {
        errorListeners.add(listener);
    }

    /**
     * A copy of the kept entries, oldest first.
     */
    @NotNull
    public List<String> getRecentEntries() {
        synchronized (recent) {
            return new ArrayList<>(recent);
        }
    }

    /**
     * Records an entry that reached java.util.logging from elsewhere, such as from a library; the
     * entries of the application's own logs are recorded by the logs themselves.
     */
    public void recordForeign(@NotNull LogLevel level, @NotNull String logName, @NotNull String message, @Nullable Throwable throwable) {
        if (!logs.containsKey(logName)) {
            record(level, logName, message, throwable);
        }
    }

    void record(@NotNull LogLevel level, @NotNull String logName, @NotNull String message, @Nullable Throwable throwable) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + level + " " + logName + " - " + message;
        synchronized (recent) {
            recent.addLast(line);
            while (recent.size() > RECENT_LIMIT) {
                recent.removeFirst();
            }
        }
        for (LogStreamAppender appender : appenders) {
            appender.append(line);
            if (throwable != null) {
                appender.append(Log.stackTrace(throwable));
            }
        }
        if (level == LogLevel.ERROR) {
            for (ErrorListener listener : errorListeners) {
                listener.errorLogged(logName, message, throwable);
            }
        }
    }
}
