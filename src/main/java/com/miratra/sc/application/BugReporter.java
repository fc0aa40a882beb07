package com.miratra.sc.application;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ActionExecutor;
import norterex.Environment;
import norterex.LogFactory;

/**
 * Stand-in for the vendor's report upload: no report server is reached; a report that has a
 * destination is written next to the logs (logs/reports in the settings directory) instead of
 * being posted to it.
 * <p>
 * Sends bug and crash reports of one product version to the report servers. Without a URL the
 * corresponding reports have no destination and are dropped.
 */
public final class BugReporter implements PlatformTools {

    private final String productId;
    private final String version;
    private final int build;
    private final LogFactory logRepository;
    @Nullable
    private final String bugReportUrl;
    @Nullable
    private final String crashReportUrl;
    private final ActionExecutor actions;
    private final boolean sendImmediately;

    private BugReporter(String productId, String version, int build, LogFactory logRepository, @Nullable String bugReportUrl, @Nullable String crashReportUrl, ActionExecutor actions, boolean sendImmediately) {
        this.productId = productId;
        this.version = version;
        this.build = build;
        this.logRepository = logRepository;
        this.bugReportUrl = bugReportUrl;
        this.crashReportUrl = crashReportUrl;
        this.actions = actions;
        this.sendImmediately = sendImmediately;
    }

    @NotNull
    public static BugReporter create(@NotNull String productId, @NotNull String version, int build, @NotNull LogFactory logRepository, @Nullable String bugReportUrl, @Nullable String crashReportUrl, @NotNull ActionExecutor actions, boolean sendImmediately) {
        return new BugReporter(productId, version, build, logRepository, bugReportUrl, crashReportUrl, actions, sendImmediately);
    }

    public void reportBug(@NotNull String description) {
        send(bugReportUrl, description);
    }

    public void reportCrash(@NotNull String description) {
        send(crashReportUrl, description);
    }

    /**
     * The report carries the product, version and build, the description and the recent log
     * lines; it is written in the background unless immediate sending was asked for.
     */
    private void send(@Nullable String url, @NotNull String description) {
        if (url == null) {
            return;
        }

        StringBuilder body = new StringBuilder();
        body.append("product=").append(productId).append('\n');
        body.append("version=").append(version).append('\n');
        body.append("build=").append(build).append('\n');
        body.append('\n').append(description).append("\n\n");
        List<String> recent = logRepository.getRecentEntries();
        for (String line : recent) {
            body.append(line).append('\n');
        }

        Runnable post = () -> post(url, body.toString());
        if (sendImmediately) {
            post.run();
        } else {
            actions.runInBackground(post);
        }
    }

    /**
     * Writes the report that would go to the given address into logs/reports of the settings
     * directory; nothing is uploaded.
     */
    private static void post(@NotNull String url, @NotNull String body) {
        Path settings = Environment.getSettingsLocation();
        if (settings == null) {
            LogFactory.get("sc.bugreport").warn("Report for " + url + " was dropped: no settings directory", null);
            return;
        }
        try {
            Path dir = settings.resolve("logs").resolve("reports");
            Files.createDirectories(dir);
            Path file = dir.resolve("report-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + ".txt");
            Files.write(file, ("to=" + url + "\n" + body).getBytes(StandardCharsets.UTF_8));
            LogFactory.get("sc.bugreport").info("Report written to " + file + " (not uploaded)");
        } catch (IOException e) {
            LogFactory.get("sc.bugreport").warn("Could not write report", e);
        }
    }
}
