/*
 * Maps SVNKit's debug log onto the application Log by level: messages and throwables at WARNING or
 * above go to error, lower levels to debug only while debug is enabled, and data only as a byte
 * count.
 */
package com.miratra.norterex;

import java.util.logging.Level;

import org.tmatesoft.svn.util.SVNDebugLogAdapter;
import org.tmatesoft.svn.util.SVNLogType;

import norterex.Log;

/**
 * Sends SVNKit's debug log to the application log: errors and severe messages as errors, the
 * fine levels only while debug logging is on.
 */
final class SvnLogger extends SVNDebugLogAdapter {

	private final Log log;

	SvnLogger(final NorteRexStartup launcher, final Log log) {
		this.log = log;
	}

	@Override
	public void log(final SVNLogType logType, final Throwable th, final Level logLevel) {
		// Comparing intValue makes every level from WARNING up, SEVERE included (1000 against
		// 900), count as an error.
		if (logLevel.intValue() >= Level.WARNING.intValue()) {
			log.error(logType.getName() + ": " + th.getMessage(), th);
		} else if (log.isDebugEnabled()) {
			log.debug(logType.getName() + ": " + th);
		}
	}

	@Override
	public void log(final SVNLogType logType, final String message, final Level logLevel) {
		if (logLevel.intValue() >= Level.WARNING.intValue()) {
			log.error(logType.getName() + ": " + message, null);
		} else if (log.isDebugEnabled()) {
			log.debug(logType.getName() + ": " + message);
		}
	}

	@Override
	public void log(final SVNLogType logType, final String message, final byte[] data) {
		if (log.isDebugEnabled()) {
			// Only the length of the data is written, never its bytes.
			log.debug(logType.getName() + ": " + message + " (" + data.length + " bytes)");
		}
	}
}
