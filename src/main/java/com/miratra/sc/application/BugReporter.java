package com.miratra.sc.application;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ActionExecutor;
import norterex.LogFactory;

/**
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
     * lines; it is posted in the background unless immediate sending was asked for.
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

    private static void post(@NotNull String url, @NotNull String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code >= 300) {
                LogFactory.get("sc.bugreport").warn("Report was not accepted: HTTP " + code, null);
            }
            connection.disconnect();
        } catch (IOException e) {
            LogFactory.get("sc.bugreport").warn("Could not send report", e);
        }
    }
}
