package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.JdkLogger;
import norterex.LoggerFactory;
import norterex.ResourceManager;
import norterex.ScheduledTask;

/**
 * The periodic update check of the host. The first element of the shared array says whether
 * checks are enabled: FALSE skips them, TRUE and null (not decided yet) check. The first run, at
 * start, is left to the check the opening window makes; the task checks each interval after it.
 */
final class UpdateCheckTask extends ScheduledTask {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.update");

    private final NorteRexHost host;
    private final Boolean[] enabled;
    private final UpdateCheckCategory category;
    private boolean started;

    UpdateCheckTask(@NotNull NorteRexHost host, boolean restartOnTrigger, @NotNull Boolean[] enabled, @NotNull UpdateCheckCategory category) {
        super(0, restartOnTrigger, null);
        this.host = host;
        this.enabled = enabled;
        this.category = category;
    }

    @Override
    protected void execute() {
        if (!started) {
            started = true;
            return;
        }
        if (Boolean.FALSE.equals(enabled[0])) {
            return;
        }
        LOG.info("Checking for updates (" + category + ")");
        host.getUpdateService().check(LOG, ResourceManager.getInstance().getActiveWindow());
    }
}
