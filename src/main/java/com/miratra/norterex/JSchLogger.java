package com.miratra.norterex;

import com.jcraft.jsch.Logger;

import norterex.Log;
import norterex.LogFactory;

/**
 * Sends JSch's log to the application log; its debug messages only when debug logging is on.
 */
final class JSchLogger implements Logger {

	private final Log log = LogFactory.get("norterex.ssh.jsch");

	JSchLogger(final NorteRexStartup launcher) {
	}

	@Override
	public boolean isEnabled(final int level) {
		return level != DEBUG || log.isDebugEnabled();
	}

	@Override
	public void log(final int level, final String message) {
		switch (level) {
			case DEBUG:
				log.debug(message);
				break;
			case INFO:
				log.info(message);
				break;
			case WARN:
				log.warn(message, null);
				break;
			default:
				log.error(message, null);
				break;
		}
	}
}
