/*
 * Reminder whose text names the running version and the download address, both taken from the
 * Environment given at construction, and which ends with a remind-later action so the user can put
 * it off.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.NoticePlace;
import norterex.Icon;
import norterex.NodeListener;
import norterex.ReminderAction;
import norterex.Renderer;

import norterex.Environment;

/**
 * Reminder that this version is outdated, with the address of the current one.
 */
class TooOldAdvice extends ReminderAction
{
	private final Environment env;

	TooOldAdvice(final NorteRexStartup launcher, final String id, final String configKey, final String name, final Icon icon, final NoticePlace initiallyVisible, final boolean cooldown, final NodeListener parent, final Environment env )
	{
		super( id, configKey, name, icon, initiallyVisible, cooldown, parent );
		this.env = env;
	}

	@Override
	public void execute( @NotNull final Renderer renderer )
	{
		// Version and address are asked of env on each render rather than stored here.
		renderer.text( "You are using version " + env.getVersion() + ", which is outdated. Newer versions fix many bugs and support current Git versions." );
		renderer.newLines( 2 );
		renderer.text( "Please download the most recent version from " + env.getDownloadUrl() );
		renderer.newLines( 2 );
		addRemindLaterAction( renderer );
	}
}
