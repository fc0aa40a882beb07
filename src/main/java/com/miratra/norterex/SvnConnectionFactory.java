/*
 * Wraps another SVNKit HTTP connection factory: each connection request is logged on the
 * norterex.svn.http log with the repository location and the reported client version, then handed
 * to the wrapped factory, which creates the connection. The diff mode query passes through
 * unchanged.
 */
package com.miratra.norterex;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.io.dav.http.IHTTPConnection;
import org.tmatesoft.svn.core.internal.io.dav.http.IHTTPConnectionFactory;
import org.tmatesoft.svn.core.io.SVNRepository;

import norterex.Log;
import norterex.LogFactory;
import norterex.SvnClientInfo;

/**
 * Creates SVNKit's HTTP connections through its default factory, so each one is logged with the
 * client version the application reports.
 */
final class SvnConnectionFactory implements IHTTPConnectionFactory {

	private final IHTTPConnectionFactory delegate;
	private final Log log = LogFactory.get("norterex.svn.http");

	SvnConnectionFactory(final NorteRexStartup launcher, final IHTTPConnectionFactory delegate) {
		this.delegate = delegate;
	}

	@Override
	public IHTTPConnection createHTTPConnection(final SVNRepository repository) throws SVNException {
		// Logged before delegating, so the attempt shows even when creating the connection throws.
		log.info("connecting to " + repository.getLocation() + " as " + SvnClientInfo.getVersion());
		return delegate.createHTTPConnection(repository);
	}

	@Override
	public boolean useSendAllForDiff(final SVNRepository repository) throws SVNException {
		return delegate.useSendAllForDiff(repository);
	}
}
