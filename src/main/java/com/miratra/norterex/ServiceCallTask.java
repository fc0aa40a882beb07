/*
 * A named call task whose execution disposes the services of the NorteRexHost given at
 * construction.
 */
package com.miratra.norterex;

import norterex.CallTask;

class ServiceCallTask extends CallTask
{
	private final NorteRexHost service;

	ServiceCallTask( final NorteRexStartup launcher, final String displayName, final NorteRexHost service )
	{
		super( displayName );
		this.service = service;
	}

	@Override
	protected void execute()
	{
		service.disposeServices();
	}
}
