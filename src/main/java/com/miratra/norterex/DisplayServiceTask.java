/*
 * A display task tied to the given SWT display that, when executed, runs the access hub of the
 * host given at construction.
 */
package com.miratra.norterex;

import org.eclipse.swt.widgets.Display;

import norterex.DisplayTask;

class DisplayServiceTask extends DisplayTask
{
	private final NorteRexHost service;

	DisplayServiceTask( final NorteRexStartup launcher, final Display display, final NorteRexHost context )
	{
		super( display );
		this.service = context;
	}

	@Override
	protected void execute()
	{
		service.getAccessHub().run();
	}
}
