package com.miratra.norterex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Resource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.sc.application.Application;
import com.miratra.sc.application.ServiceHub;

import norterex.ApplicationWindow;
import norterex.JdkLogger;
import norterex.LoggerFactory;
import norterex.WorkerPool;

/**
 * The application-wide services of the host: the shared resource cache and ending the
 * application. The application cannot start itself again, so a restart only ends it.
 */
final class HostServices implements ServiceHub {
    private static final JdkLogger log = LoggerFactory.getLogger("norterex.host");

    private final Application application;
    @Nullable
    private final ApplicationWindow mainWindow;
    private final int threadCount;
    private final Map<String, Object> cache = new ConcurrentHashMap<>();

    HostServices(@NotNull Application application, @Nullable ApplicationWindow mainWindow, int threadCount) {
        this.application = application;
        this.mainWindow = mainWindow;
        this.threadCount = threadCount;
    }

    @Override
    @NotNull
    public Map<String, Object> getCache() {
        return cache;
    }

    @Override
    public void clear() {
        for (Object resource : cache.values()) {
            if (resource instanceof Resource && !((Resource) resource).isDisposed()) {
                ((Resource) resource).dispose();
            }
        }
        cache.clear();
    }

    /** Drops the cached resources; each is created again when it is next used. */
    @Override
    public void refresh(@NotNull WorkerPool workerPool) {
        clear();
    }

    @Override
    public boolean canRestart() {
        return false;
    }

    @Override
    public void restart(@NotNull String reason) {
        log.info("Restart requested: " + reason);
        exit();
    }

    @Override
    public void exit() {
        AppLifecycle.shutdown();
    }
}
