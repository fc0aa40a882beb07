package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.DialogParent;
import norterex.Logger2;
import norterex.UpdateService;

/**
 * The host's update service: a check asked for by the user runs at once and reports its result.
 */
final class DefaultUpdateService implements UpdateService {
    private final NorteRexHost host;

    DefaultUpdateService(@NotNull NorteRexHost host) {
        this.host = host;
    }

    @Override
    public void check(@NotNull Logger2 logger, @NotNull DialogParent parent) {
        logger.info("Checking for updates on request");
        host.scheduleUpdateCheck(Boolean.TRUE);
    }
}
