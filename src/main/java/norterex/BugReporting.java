package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Function;
import java.util.function.Predicate;

import com.miratra.norterex.MainSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects bug reports: while the user allows them, every logged error that is a bug is written
 * as a report file into the settings directory, with a message free of personal data and the
 * recent log. A listener, if given, hears about every logged error as well.
 */
public final class BugReporting {

    @Nullable
    private static volatile MainSettings settings;

    private BugReporting() {
    }

    public static void init(@NotNull Path settingsDir, @Nullable LogFactory.ErrorListener listener, @NotNull Function<Throwable, String> messageProvider, @NotNull Predicate<Throwable> bugFilter) {
        Path reportDir = settingsDir.resolve("bug-reports");
        LogFactory.getRepository().addErrorListener((logName, message, throwable) -> {
            MainSettings consent = settings;
            if (throwable != null && bugFilter.test(throwable) && consent != null && consent.isBugtracesEnabled()) {
                writeReport(reportDir, logName, messageProvider.apply(throwable), throwable);
            }
        });
        if (listener != null) {
            LogFactory.getRepository().addErrorListener(listener);
        }
    }

    /**
     * The settings the reports are made for (the user's consent and identity live there).
     */
    public static void setSettings(@NotNull MainSettings mainSettings) {
        settings = mainSettings;
    }

    @Nullable
    public static MainSettings getSettings() {
        return settings;
    }

    private static void writeReport(@NotNull Path reportDir, @NotNull String logName, @NotNull String message, @NotNull Throwable throwable) {
        StringBuilder report = new StringBuilder();
        report.append(logName).append(": ").append(message).append("\n\n");
        for (StackTraceElement element : throwable.getStackTrace()) {
            report.append("\tat ").append(element).append('\n');
        }
        report.append('\n');
        for (String line : LogFactory.getRepository().getRecentEntries()) {
            report.append(line).append('\n');
        }
        try {
            Files.createDirectories(reportDir);
            Path file = reportDir.resolve("bug-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + ".txt");
            Files.write(file, report.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.err.println("Could not write bug report: " + e.getMessage());
        }
    }
}
