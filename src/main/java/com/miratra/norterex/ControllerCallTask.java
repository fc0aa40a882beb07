/*
 * A named call task whose execution saves the ApplicationSettings given at construction.
 */
package com.miratra.norterex;

import norterex.CallTask;

class ControllerCallTask extends CallTask
{
	private final ApplicationSettings controller;

	ControllerCallTask( final NorteRexStartup launcher, final String displayName, final ApplicationSettings controller )
	{
		super( displayName );
		this.controller = controller;
	}

	@Override
	protected void execute()
	{
		controller.save();
	}
}
