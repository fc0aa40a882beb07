package com.miratra.norterex;

import com.trilead.ssh2.DebugLogger;

import norterex.Log;
import norterex.LogFactory;

/**
 * Sends the debug output of the Trilead SSH library to the application log. Levels of 50 and
 * above are Trilead's errors.
 */
final class TraceLogger implements DebugLogger {

	private final Log log = LogFactory.get("norterex.ssh.trilead");

	TraceLogger(final NorteRexStartup launcher) {
	}

	@Override
	public void log(final int level, final String className, final String message) {
		String text = className + ": " + message;
		if (level >= 50) {
			log.warn(text, null);
		} else if (log.isDebugEnabled()) {
			log.debug(text);
		}
	}
}
